/*
 * Draws a microphone bitmap over a translucent white circle whose radius follows the loudness
 * passed to setRmsDB. Each reading is scaled against the lowest and highest readings seen so far.
 * onDraw grows the circle from 60% to 100% of half the view width, with a little random jitter on
 * each frame. The view measures itself to the bitmap's size.
 */
package com.privelio.itranslate.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privelio.itranslatevoiceandroid.R;

import java.util.Random;

public class AnimateableMic extends View {

    private float gaugeLevel;
    private boolean gaugeHidden = false;
    private Bitmap micBitmap;
    private Paint paint;
    /**
     * The min and max start reversed, so the first reading sets both. They are never reset, so the
     * range only widens over the view's life.
     */
    private float minDb = 99999;
    private float maxDb = -99999;
    private Context context;
    private Random random = new Random();


    public AnimateableMic(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        Paint newPaint = new Paint();
        newPaint.setAntiAlias(true);
        newPaint.setStyle(Paint.Style.FILL);
        // setAlpha below replaces this color's zero alpha, so the fill ends up white at 50 of 255.
        newPaint.setColor(0x00ffffff);
        newPaint.setAlpha(50);
        paint = newPaint;

        micBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_voice_input_mic);
        setMinimumHeight(micBitmap.getHeight());
        setMinimumWidth(micBitmap.getWidth());
    }


    public void setRmsDB(float rmsDB) {
        this.minDb = Math.min(rmsDB, this.minDb);
        this.maxDb = Math.max(rmsDB, this.maxDb);

        float factor = 0f;
        // On the first reading max equals min, so the level stays 0 instead of dividing by zero.
        // Example: min -2, max 10 and a reading of 4 give (4+2)/12 = 0.5.
        if (maxDb - minDb > 0) {
            factor = (rmsDB - minDb) / (maxDb - minDb);
        }
        gaugeLevel = factor;
        this.invalidate();
    }


    public void setGaugeHidden(boolean gaugeHidden) {
        this.gaugeHidden = gaugeHidden;
        this.invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!gaugeHidden) {
            double outerCircleRadius = canvas.getWidth() / 2.0f;
            // Adds 0.00 to 0.14 to the level, so the circle flickers even when the level stays the
            // same.
            float randomValue = random.nextInt(15) / 100f;
            // The circle is centered at (r, r), so it assumes a roughly square view. Example:
            // width 200 gives r = 100; a level of 0.5 plus a jitter of 0.1 gives a radius of 60 +
            // 40*0.6 = 84. The min() keeps the radius at or below r.
            canvas.drawCircle(
                    (float) (outerCircleRadius),
                    (float) (outerCircleRadius),
                    (float) (0.6 * outerCircleRadius + 0.4 * outerCircleRadius * Math.min(1.0,
                            gaugeLevel + randomValue)),
                    paint
            );

        }

        // then draw microphone over the circle
        canvas.drawBitmap(micBitmap, 0, 0, null);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Raw bitmap sizes act as UNSPECIFIED specs, so the minimum size taken from the bitmap is used
        super.onMeasure(micBitmap.getWidth(), micBitmap.getHeight());
    }
}
