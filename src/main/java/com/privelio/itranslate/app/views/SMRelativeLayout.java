/*
 * A RelativeLayout whose children can be cut off from touch input. While the flag set by
 * setShouldInterceptTouches is true, onInterceptTouchEvent claims every event for the layout
 * itself; otherwise the normal RelativeLayout interception applies.
 */
package com.privelio.itranslate.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SMRelativeLayout extends RelativeLayout {

    private boolean mShouldInterceptTouches = false;

    public SMRelativeLayout(Context context) {
        super(context);
    }

    public SMRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mShouldInterceptTouches) {
            // Returning true sends the gesture to this layout's own onTouchEvent, and a child that
            // was handling it gets ACTION_CANCEL.
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setShouldInterceptTouches(boolean value) {
        mShouldInterceptTouches = value;
    }

    public boolean isShouldInterceptTouches() {
        return mShouldInterceptTouches;
    }

}
