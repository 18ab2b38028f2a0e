/*
 * Serves as a pull-to-refresh header that draws a trash can, a bubble and a lid stacked near its
 * bottom edge. As the user drags, onUIPositionChange reads the tension indicator's over-drag
 * percent, and applyDragProgress slides the bubble and lid from their start offsets down to their
 * end offsets. When the drag reaches 100%, a thread waits 500 ms and then re-checks the percent on
 * the UI thread before switching to red "filled" drawables and telling the delegate. setUp must
 * run before any position change, because it creates the indicator that the callbacks read.
 */
package com.privelio.itranslate.app.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslatevoiceandroid.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

public class ClearTrashView extends View implements PtrUIHandler {
    /**
     * While true, the bubble is not drawn and the filled, red-tinted drawables are shown.
     */
    private boolean filled = false;
    private PtrFrameLayout ptrFrameLayout;
    private PtrTensionIndicator tensionIndicator;
    /**
     * The four offsets are pixel distances from the view's bottom edge to a drawable's bottom
     * edge: the start values apply with no drag, the end values at full drag.
     */
    private int bubbleStartOffset;
    private int bubbleEndOffset;
    private int lidStartOffset;
    private int lidEndOffset;
    private Drawable trashcanDrawable;
    private Drawable bubbleDrawable;
    private Drawable lidDrawable;
    private Activity activity;
    private ClearStateListener delegate;

    public ClearTrashView(Activity activity) {
        super(activity);
        init(activity);
    }

    public void setDelegate(ClearStateListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Installs a fresh tension indicator on the frame. onUIPositionChange reads this field, so
     * calling setUp later would leave it null at that point.
     */
    public void setUp(PtrFrameLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
        tensionIndicator = new PtrTensionIndicator();
        this.ptrFrameLayout.setPtrIndicator(tensionIndicator);
    }

    private void init(Activity activity) {
        this.activity = activity;
        trashcanDrawable = this.activity.getResources().getDrawable(R.drawable.clear_animation_trashcan);
        bubbleDrawable = this.activity.getResources().getDrawable(R.drawable.clear_animation_bubble);
        lidDrawable = this.activity.getResources().getDrawable(R.drawable.clear_animation_lid);

        bubbleStartOffset = AppUtils.dpToPx(60, this.activity);
        bubbleEndOffset = AppUtils.dpToPx(6, this.activity);
        lidStartOffset = AppUtils.dpToPx(120, this.activity);
        lidEndOffset = AppUtils.dpToPx(20, this.activity);
    }

    /**
     * A fixed 80 dp. onMeasure uses it, and positionDrawable treats it as the bottom edge the
     * offsets are measured from.
     */
    private int getMyHeight() {
        return AppUtils.dpToPx(80, activity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = getMyHeight();
        // EXACTLY forces the height to 80 dp whatever the parent offers. The width spec is passed
        // through unchanged.
        int heightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /**
     * Puts all three drawables in their undragged positions. The layout arguments go unused;
     * positionDrawable reads getLeft and getRight itself.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        positionDrawable(trashcanDrawable, AppUtils.pxToDp(0, activity));
        positionDrawable(bubbleDrawable, bubbleStartOffset);
        positionDrawable(lidDrawable, lidStartOffset);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        trashcanDrawable.draw(canvas);
        if (!filled)
            bubbleDrawable.draw(canvas);
        lidDrawable.draw(canvas);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        invalidate();
    }

    /**
     * Interpolates linearly between the start and end offsets. Example: bubble start 60 dp and end
     * 6 dp, at progress 0.5, give 6 + 54*0.5 = 33 dp. Progress above 1 is clamped to the end
     * offset, and the int cast truncates.
     */
    private void applyDragProgress(float dragProgress) {
        positionDrawable(trashcanDrawable, 0);

        int bubbleOffset = bubbleEndOffset + (int) ((float) (bubbleStartOffset - bubbleEndOffset) * (1 - Math.min(1.0, dragProgress)));
        positionDrawable(bubbleDrawable, bubbleOffset);

        int lidOffset = lidEndOffset + (int) ((float) (lidStartOffset - lidEndOffset) * (1 - Math.min(1.0, dragProgress)));
        if (lidOffset < lidEndOffset) {
            lidOffset = lidEndOffset;
        }
        positionDrawable(lidDrawable, lidOffset);
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Below 100% the can empties at once. At 100% or more, while still empty, a background
        // thread waits 500 ms. It then re-reads the percent on the UI thread, so a drag released
        // during the wait does not fill the can.
        float overDragPercent = tensionIndicator.getOverDragPercent();
        boolean shouldBeFilled = (overDragPercent >= 1);
        if (!shouldBeFilled) {
            setFilled(false);
        } else if (!filled && shouldBeFilled) {
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            float progress = tensionIndicator.getOverDragPercent();
                            boolean filled = progress >= 1.0 ;
                            setFilled(filled);
                            applyDragProgress(progress);
                        }
                    });
                }
            })).start();
        }

        // Runs on every callback, so the bubble and lid follow the finger without waiting for the
        // delayed fill.
        applyDragProgress(overDragPercent);
    }

    /**
     * Redraws this view when one of its own three drawables asks for it, and hands any other
     * drawable to the default handling.
     */
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == trashcanDrawable || drawable == bubbleDrawable || drawable == lidDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    //Helpers
    // Centers the drawable horizontally and places its bottom edge offset pixels above the view's bottom
    public void positionDrawable(Drawable drawable, int offset) {
        int leftPadding = getPaddingLeft();
        int left = getLeft();
        int right = getRight();
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        // Horizontal center, shifted by the left padding. Example: a 300 px wide view with 10 px
        // padding gives 160, so a 40 px wide drawable spans 140 to 180.
        int centerPos = leftPadding + (right - left) / 2;
        int maxHeight = getMyHeight();
        // Example: an 80 px view, a 40 px tall drawable and an offset of 20 give top 20 and bottom
        // 60.
        drawable.setBounds(
                centerPos - (width / 2),
                maxHeight - height - offset,
                centerPos + (width / 2),
                maxHeight - offset
        );
    }

    /**
     * Acts only on a real change, so the delegate hears each transition once. Reloading replaces
     * the trash can and lid objects, and the new ones need positionDrawable; the callers here
     * follow with applyDragProgress.
     */
    public void setFilled(boolean isFilled) {
        if (isFilled != filled) {
            // Initialize as full
            if (isFilled) {
                trashcanDrawable = activity.getResources().getDrawable(R.drawable.clear_animation_trashcan_filled);
                lidDrawable = activity.getResources().getDrawable(R.drawable.clear_animation_lid_filled);
                // LightingColorFilter computes channel*mul + add. With red for both, red becomes r
                // + 255, clamped to 255, while green and blue become 0, giving solid red. The
                // black pair below zeroes every color channel. Alpha is untouched in both cases.
                int color = 0xffff0000;
                LightingColorFilter colorFilter = new LightingColorFilter(color, color);
                trashcanDrawable.setColorFilter(colorFilter);
                lidDrawable.setColorFilter(colorFilter);
                bubbleDrawable.setColorFilter(colorFilter);
            }
            // Initialize as empty
            else {
                trashcanDrawable = activity.getResources().getDrawable(R.drawable.clear_animation_trashcan);
                lidDrawable = activity.getResources().getDrawable(R.drawable.clear_animation_lid);
                int color = 0xff000000;
                LightingColorFilter colorFilter = new LightingColorFilter(color, color);
                trashcanDrawable.setColorFilter(colorFilter);
                lidDrawable.setColorFilter(colorFilter);
                bubbleDrawable.setColorFilter(colorFilter);
            }

            filled = isFilled;
            if (delegate != null)
                delegate.onClearStateChanged(isFilled);
        }
    }

    public boolean isFilled() {
        return filled;
    }

    /**
     * Called once per change of the filled state, with the new value.
     */
    public interface ClearStateListener {
        void onClearStateChanged(boolean filled);
    }
}
