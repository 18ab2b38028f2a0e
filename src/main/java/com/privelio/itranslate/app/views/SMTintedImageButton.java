/*
 * Turns ImageButton into a button whose image is always wrapped in a TintStateDrawable, which
 * recolors it by state: the base tint normally, the light tint while pressed, and grey and
 * translucent while disabled. The two tint colors come from color resources unless XML attributes
 * override them. Each constructor reads them first, then sets a default SRC_IN color filter on the
 * view.
 */
package com.privelio.itranslate.app.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.privelio.itranslatevoiceandroid.R;

public class SMTintedImageButton extends ImageButton {

    /**
     * Read in readAttributes; setImageDrawable passes both into every wrapper it creates.
     */
    private int tintColor;
    private int tintColorLight;

    public SMTintedImageButton(Context context) {
        super(context);
        readAttributes(null);
        setColorFilter(getDefaultColorFilter());
    }

    public SMTintedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        setColorFilter(getDefaultColorFilter());
    }

    public SMTintedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        setColorFilter(getDefaultColorFilter());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SMTintedImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
        setColorFilter(getDefaultColorFilter());
    }


    /**
     * Colors from the resources are the defaults. The tintColor and tintColorLight attributes
     * override them when given in XML.
     */
    private void readAttributes(AttributeSet attrs) {
        tintColor = getContext().getResources().getColor(R.color.iTranslate_blue);
        tintColorLight = getContext().getResources().getColor(R.color.iTranslate_blue_light);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SMTintedImageButton);
            // A missing attribute keeps the resource default as the fallback.
            tintColor = a.getColor(R.styleable.SMTintedImageButton_tintColor, tintColor);
            tintColorLight = a.getColor(R.styleable.SMTintedImageButton_tintColorLight, tintColorLight);
            a.recycle();
        }

        // Wraps the current drawable again now that the tint colors are read. Any wrap made before
        // this point used the fields' default 0, and is replaced.
        setImageDrawable(getDrawable());
    }

    private ColorFilter getDefaultColorFilter() {
        // SRC_IN keeps the image's alpha shape and fills it with the tint color.
        return new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Unwrapping first keeps wrappers from nesting, for example when readAttributes passes the
        // current wrapped drawable back in. Layer 0 is the original image.
        if (drawable instanceof TintStateDrawable) drawable = ((TintStateDrawable) drawable).getDrawable(0);
        super.setImageDrawable(drawable == null ? null : new TintStateDrawable(drawable, getContext(), tintColor, tintColorLight));
    }

    /**
     * A one-layer LayerDrawable that swaps its color filter and alpha whenever the button's state
     * changes.
     */
    protected class TintStateDrawable extends LayerDrawable {

        protected Context context;
        protected int disabledAlpha = 100;
        protected ColorFilter disabledColorFilter;
        protected ColorFilter pressedColorFilter;
        protected ColorFilter normalColorFilter;


        public TintStateDrawable(Drawable layer, Context cntxt, int baseColor, int pressedColor) {
            super(new Drawable[]{layer});
            context = cntxt;
            pressedColorFilter = new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_IN);
            // Each channel is multiplied by 0xCC/0xFF, about 0.8, and blue gains 1. Example: white
            // becomes 204, 204, 205.
            disabledColorFilter = new LightingColorFilter(0xFFCCCCCC, 0x00000001);
            normalColorFilter = new PorterDuffColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Pressed counts only while enabled. A disabled state also lowers the alpha to 100 of 255,
         * and an enabled one restores 255.
         */
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;

            for (int state : states) {
                if (state == android.R.attr.state_enabled)
                    enabled = true;
                else if (state == android.R.attr.state_pressed)
                    pressed = true;
            }

            // mutate keeps filter and alpha changes from reaching other drawables that share the
            // same constant state.
            mutate();
            if (enabled && pressed) {
                setColorFilter(pressedColorFilter);
            } else if (!enabled) {
                setColorFilter(disabledColorFilter);
                setAlpha(disabledAlpha);
            } else {
                setColorFilter(normalColorFilter);
            }
            // This must follow the branch above so that re-enabling restores full opacity after a
            // disabled state.
            if (enabled) setAlpha(255);

            invalidateSelf();

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
