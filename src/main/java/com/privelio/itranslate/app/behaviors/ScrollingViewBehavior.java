/*
 * Lays out a scrolling view below an AppBarLayout in a CoordinatorLayout and moves the view itself
 * upward, by at most the app bar's total scroll range, as nested scrolls happen. On each layout
 * the child is stretched so it still fills the parent when fully moved up, then placed at the
 * remembered offset. Nested pre-scrolls shift it within the same range and report how much they
 * consumed. setChildOffset stores each offset so the next layout restores it.
 */
package com.privelio.itranslate.app.behaviors;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Scrolling content behavior that offsets its view beneath an {@link AppBarLayout}
 * inside a {@link android.support.design.widget.CoordinatorLayout}
 */
public class ScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {

    private AppBarLayout appBarLayout = null;
    private WeakReference<View> childRef;
    /**
     * Offset from topBound, kept between -totalScrollRange and 0; null until the first placement.
     */
    private Integer pendingOffset = null;
    /**
     * Child top when fully expanded: its laid-out top plus the app bar height.
     */
    private int topBound = 0;

    public ScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // First let the parent lay it out
        parent.onLayoutChild(child, layoutDirection);

        // Find the app bar this view depends on
        List<View> dependencies = parent.getDependencies(child);
        if (0 < dependencies.size()) {
            appBarLayout = (AppBarLayout) dependencies.get(0);
        }

        topBound = child.getTop() + appBarLayout.getHeight();
        // Example: measured height 1000, bar height 200, scroll range 150 gives 950, so at top
        // 200-150=50 the bottom still reaches 1000.
        int newHeight = child.getMeasuredHeight() - appBarLayout.getHeight() + appBarLayout.getTotalScrollRange();

        child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                      View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));

        child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getTop() + newHeight);

        if (pendingOffset != null) {
            setChildOffset(child, pendingOffset);
        } else {
            setChildOffset(child, 0);
        }

        // Clamps a restored offset into range, for example after the app bar's scroll range
        // shrank.
        if (child.getTop() >= topBound) {
            setChildOffset(child, 0);
        }
        if (child.getTop() <= topBound - appBarLayout.getTotalScrollRange()) {
            setChildOffset(child, -appBarLayout.getTotalScrollRange());
        }
        childRef = new WeakReference<>(child);

        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Returning false tells the coordinator that app bar changes never move this child; only
        // nested scrolls do.
        return false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts every nested scroll on any axis so pre-scroll events always arrive.
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // set the top position accordingly
        if ((dy > 0 && child.getTop() > topBound - appBarLayout.getTotalScrollRange()) ||
            (dy < 0 && child.getTop() < topBound)) {
            // Example: top 200, topBound 200, range 150, dy 200 clamps to top 50, so 150 is
            // consumed and 50 is left for the scrolling target.
            consumed[1] = -scrollChildBy(child, dy);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
    }

    /**
     * Converts an offset relative to topBound into an absolute top and returns the pixels actually
     * moved.
     */
    private int setChildOffset(View child, int offset) {
        final int newOffset = offset + topBound;
        final int childOffset = newOffset - child.getTop();
        child.offsetTopAndBottom(childOffset);
        pendingOffset = offset;

        return childOffset;
    }

    private int scrollChildBy(View child, int dy) {
        // Moving content up means a positive dy lowers the top.
        int newTop = child.getTop() - dy;
        if (newTop >= topBound) {
            newTop = topBound;
        }
        if (newTop <= topBound - appBarLayout.getTotalScrollRange()) {
            newTop = topBound - appBarLayout.getTotalScrollRange();
        }
        return setChildOffset(child, newTop - topBound);
    }
}
