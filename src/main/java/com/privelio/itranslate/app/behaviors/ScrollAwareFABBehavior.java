package com.privelio.itranslate.app.behaviors;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import crash.reporting.CrashReporter;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    public ScrollAwareFABBehavior() {
        super();
    }

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean getInsetDodgeRect(@NonNull CoordinatorLayout parent, @NonNull FloatingActionButton child,
                                     @NonNull Rect rect) {
        super.getInsetDodgeRect(parent, child, rect);
        // Same check CoordinatorLayout applies to a dodge rect: the rect from super must overlap
        // the child's bounds. A miss is handed to CrashReporter rather than thrown.
        if (!rect.intersect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom())) {
            CrashReporter.logException(new IllegalArgumentException("Rect should intersect with child's bounds."));
        }
        // Returning false makes CoordinatorLayout dodge using the child's own bounds, so the rect
        // computed above is never used for dodging.
        return false;
    }
}
