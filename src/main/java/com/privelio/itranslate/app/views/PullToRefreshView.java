/*
 * Draws a trash-can header for a PtrFrameLayout pull gesture: a can, a bubble and a lid sit at set
 * heights above the bottom of an 80dp view, and as the user pulls, the bubble and lid slide down
 * onto the can. setUp must be called with the frame layout before drags arrive, because it
 * installs the PtrTensionIndicator that onUIPositionChange reads. Once the over-drag has reached
 * 100% and is still there after 500 ms, the drawables swap to red filled versions, the delegate is
 * told, and isRefreshValid turns true. Dropping below 100% swaps back at once.
 */
package com.privelio.itranslate.app.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privelio.itranslate.app.widgets.AppUtils;
import com.privelio.itranslatevoiceandroid.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

public class PullToRefreshView extends View implements PtrUIHandler {

    public interface PullToRefreshDelegate {
        void onShowRedTrashcan(boolean showRed);
    }

    private Activity mContext;
    private Drawable mTrashcanDrawable;
    private Drawable mBubbleDrawable;
    private Drawable mLidDrawable;
    private PtrFrameLayout mPtrFrameLayout;
    private PtrTensionIndicator mPtrTensionIndicator;
    /**
     * True while the red filled drawables are shown. It also hides the bubble in onDraw and is the
     * result of isRefreshValid.
     */
    private boolean mShowFilledDrawables = false;

    private PullToRefreshDelegate mDelegate;

    /**
     * Resting and final distances, in pixels, from the view's bottom edge to the bottoms of the
     * bubble and lid; updatePositions moves between each pair.
     */
    private int mBubbleOffset;
    private int mBubbleFinalBottomOffset;
    private int mLidFinalBottomOffset;
    private int mLidOffset;

    public PullToRefreshView(Activity context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshView(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setDelegate(PullToRefreshDelegate delegate) {
        mDelegate = delegate;
    }

    public void setUp(PtrFrameLayout ptrFrameLayout) {
        mPtrFrameLayout = ptrFrameLayout;

        mPtrTensionIndicator = new PtrTensionIndicator();
        mPtrFrameLayout.setPtrIndicator(mPtrTensionIndicator);

    }

    /**
     * Loads the empty drawables; showFilledDrawables later replaces the trashcan and lid
     * references with new instances.
     */
    private void init(Activity context) {

        mContext = context;
        mTrashcanDrawable = mContext.getResources().getDrawable(R.drawable.clear_animation_trashcan);
        mBubbleDrawable = mContext.getResources().getDrawable(R.drawable.clear_animation_bubble);
        mLidDrawable = mContext.getResources().getDrawable(R.drawable.clear_animation_lid);

        mBubbleOffset = AppUtils.dpToPx(60.0f, mContext);
        mBubbleFinalBottomOffset = AppUtils.dpToPx(6.0f, mContext);
        mLidOffset = AppUtils.dpToPx(120.0f, mContext);
        mLidFinalBottomOffset = AppUtils.dpToPx(20.0f, mContext);
    }

    private int getMyHeight() {
        return AppUtils.dpToPx(80.0f, mContext);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height is ignored: the view is always measured at exactly 80dp, which
        // updatePosition also uses as its bottom line.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMyHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        updatePosition(mTrashcanDrawable, AppUtils.pxToDp(0, mContext));
        // Before any pull, the bubble's bottom sits 60dp and the lid's 120dp above the view's
        // bottom.
        updatePosition(mBubbleDrawable, mBubbleOffset);
        updatePosition(mLidDrawable, mLidOffset);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    protected void onDraw(Canvas c) {
        mTrashcanDrawable.draw(c);
        if (!mShowFilledDrawables) // the bubble is only drawn with the empty drawables
            mBubbleDrawable.draw(c);
        mLidDrawable.draw(c);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Redraws so the current drawables appear when the refresh starts and again when it ends.
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        invalidate();
    }

    private void updatePositions(float percentage) {
        updatePosition(mTrashcanDrawable, 0);

        // Moves linearly from the resting to the final offset as the pull grows; at 0.5 the bubble
        // sits 6 + (60 - 6) * 0.5 = 33dp up, and any percentage of 1 or more pins it at 6dp.
        int bubbleOffset = mBubbleFinalBottomOffset + (int) ((float) (mBubbleOffset - mBubbleFinalBottomOffset) * (1.0 - Math.min(1.0, percentage)));
        updatePosition(mBubbleDrawable, bubbleOffset);
        // Same blend for the lid: 20 + (120 - 20) * 0.5 = 70dp at half pull.
        int lidOffset = mLidFinalBottomOffset + (int) ((float) (mLidOffset - mLidFinalBottomOffset) * (1.0 - Math.min(1.0, percentage)));
        // Keeps the lid from going below its final 20dp offset.
        if (lidOffset < mLidFinalBottomOffset) lidOffset = mLidFinalBottomOffset;
        updatePosition(mLidDrawable, lidOffset);

        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

        // When the animation hits 100%, hold off showing the red lid for 500ms so
        // the animation doesn't jump to quickly to the completed state.
        float currentPercent = mPtrTensionIndicator.getOverDragPercent();

        // Red means the pull is at or past the full refresh distance.
        boolean red = false;
        if (currentPercent >= 1)
            red = true;

        // Below 100% switch back to the empty drawables at once; past 100% switch
        // to the red filled drawables only after the delay.
        if (!red) {
            showFilledDrawables(false);
        }
        else if (!mShowFilledDrawables && red) {
            // A background thread waits 500 ms, then posts back to the UI thread, where the
            // drawables and redraws must be changed. The percentage is read again there, so if the
            // user has pulled back below 100% meanwhile, the empty drawables stay. Each move event
            // while red and not yet filled starts another such thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Pause for a moment before updating the indicator to red.
                    try {
                        // An interruption just cuts the wait short.
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float currentPercent = mPtrTensionIndicator.getOverDragPercent();
                            boolean red = false;
                            if (currentPercent >= 1)
                                red = true;
                            showFilledDrawables(red);
                            updatePositions(currentPercent);
                        }
                    });
                }
            }).start();
        }

        // Positions follow every move at once, apart from the delayed colour switch.
        updatePositions(currentPercent);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // The three current drawables trigger a plain redraw of this view, and any other drawable
        // goes to View's default handling.
        if (drawable == mTrashcanDrawable || drawable == mBubbleDrawable || drawable == mLidDrawable) {
            this.invalidate();
        }
        else
            super.invalidateDrawable(drawable);
    }

    /**
     * bottom is the gap in pixels between the 80dp line and the drawable's bottom edge. The
     * drawable keeps its intrinsic size and is centred on half the view width plus left padding.
     * For example, in a 200px-high view a 40px-high drawable with bottom 10 gets top 200 - 40 - 10
     * = 150 and bottom 190.
     */
    public void updatePosition(Drawable drawable, int bottom) {
        int paddingLeft = getPaddingLeft();
        int left = getLeft();
        int right = getRight();
        int height = drawable.getIntrinsicHeight();
        int width  = drawable.getIntrinsicWidth();
        int center = (right - left) / 2 + paddingLeft;

        int myHeight = getMyHeight();
        drawable.setBounds(center - width / 2, myHeight - height - bottom , center + width / 2, myHeight - bottom);
    }

    /**
     * Does nothing when the state is unchanged, so the delegate hears only real transitions. The
     * bubble keeps its instance and only gets a new filter, while the trashcan and lid are
     * reloaded, and both shown callers follow with updatePositions to place the new instances.
     */
    public void showFilledDrawables(boolean showFilled) {

        if (showFilled != mShowFilledDrawables) {
            if (showFilled) {
                mTrashcanDrawable = mContext.getResources().getDrawable(R.drawable.clear_animation_trashcan_filled);
                mLidDrawable = mContext.getResources().getDrawable(R.drawable.clear_animation_lid_filled);
                // With 0xFFFF0000 as both multiplier and addition, green and blue become zero and
                // red saturates, so every opaque pixel turns pure red.
                LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFFFF0000, 0xFFFF0000);
                mTrashcanDrawable.setColorFilter(lightingColorFilter);
                mLidDrawable.setColorFilter(lightingColorFilter);
                mBubbleDrawable.setColorFilter(lightingColorFilter);
            }
            else {
                mTrashcanDrawable = mContext.getResources().getDrawable(R.drawable.clear_animation_trashcan);
                mLidDrawable = mContext.getResources().getDrawable(R.drawable.clear_animation_lid);
                // 0xFF000000 as both multiplier and addition zeroes every colour channel, which
                // draws the shapes black while keeping their alpha.
                LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFF000000, 0xFF000000);
                mTrashcanDrawable.setColorFilter(lightingColorFilter);
                mLidDrawable.setColorFilter(lightingColorFilter);
                mBubbleDrawable.setColorFilter(lightingColorFilter);
            }

            mShowFilledDrawables = showFilled;
            if (mDelegate != null)
                mDelegate.onShowRedTrashcan(showFilled);
        }

    }

    /**
     * True only while the red filled state is shown, that is, after the pull has stayed past 100%
     * through the delay.
     */
    public boolean isRefreshValid() {
        if (mShowFilledDrawables)
            return true;
        else
            return false;
    }

}
