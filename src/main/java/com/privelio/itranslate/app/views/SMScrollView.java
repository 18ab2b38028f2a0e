/*
 * A NestedScrollView that reports each scroll offset change to one optional listener and lets
 * touch scrolling be switched off with setScrollingEnabled. When it is off, the view neither
 * intercepts touches from its children nor accepts ACTION_DOWN, so drags go to other views instead
 * of scrolling this one. Scrolling from code is not affected by the flag.
 */
package com.privelio.itranslate.app.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SMScrollView extends NestedScrollView {

    private SMScrollViewScrollListener mScrollViewScrollListener;
    private boolean mScrollable = true;

    public interface SMScrollViewScrollListener {
        public void onScrollChanged(SMScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    public SMScrollView(Context context) {
        super(context);
    }

    public SMScrollView(Context context, AttributeSet attrs) {
        // This constructor is the one used when inflating from XML; the other two keep the default
        // fading edge.
        super(context, attrs);
        
        // don't use the fading edge length
        setFadingEdgeLength(0);
    }

    public SMScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(SMScrollViewScrollListener scrollViewScrollListener) {
        mScrollViewScrollListener = scrollViewScrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The superclass runs first, then the listener gets this view with the new and old
        // offsets.
        super.onScrollChanged(x, y, oldX, oldY);
        if(mScrollViewScrollListener != null)
            mScrollViewScrollListener.onScrollChanged(this, x, y, oldX, oldY);
    }

    public void setScrollingEnabled(boolean scrollable) {
        mScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev) {
        switch (ev.getAction()) {
            // Returning false on ACTION_DOWN means this view gets no further events of that
            // gesture, so later move events cannot start a scroll.
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                return mScrollable? super.onTouchEvent(ev) : mScrollable;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When scrolling is off, children keep every event and this view never takes over a drag.
        return mScrollable?super.onInterceptTouchEvent(event):false;
    }

}
