/*
 * Hosts one draggable child that ViewDragHelper slides vertically between two resting positions.
 * In the collapsed position the child's bottom sits on the layout's bottom edge and its full
 * height shows. In the anchor position only as much of it shows as anchorView is tall.
 * setupDragViews supplies the child and the anchor, and until it runs settleDragView does nothing.
 * Touches pass through onInterceptTouchEvent and onTouchEvent into the helper, whose DragCallback
 * clamps the motion and, on release, picks a position from the fling direction or the drop point.
 * Settling runs frame by frame through computeScroll, and onLayout re-applies the collapsed offset
 * after each layout pass.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quanerex.scrabble.util.ScreenHelper;

public class LinearLayoutWithDragViewHelper extends LinearLayout {
    public final String logTag = "CW_DRAG_LAYOUT";

    /* Whether the drag view can be dragged */
    public static boolean dragEnabled = false;

    /* Whether the drag view is currently collapsed */
    public boolean isCollapsed = false;


    public ViewDragHelper dragHelper;
    /**
     * Set by setupDragViews; settleDragView skips its work while this is still null.
     */
    private View dragView;
    public View anchorView;

    public LinearLayoutWithDragViewHelper(Context context) {
        super(context);
        init();
    }

    public LinearLayoutWithDragViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearLayoutWithDragViewHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so dragHelper is set once construction ends; sensitivity 1f
     * keeps ViewDragHelper's default touch slop.
     */
    private void init(){
        // Create a new instance of ViewDragHelper, passing in
        // the callback class reference.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    /**
     * Bottom-edge tracking makes a drag that begins at the bottom edge reach onEdgeDragStarted.
     * The minimum fling velocity is 50 dp per second, e.g. 100 px/s at density 2.
     */
    public final void setupDragViews(View dragView, View anchorView, GameActivity activity) {
        this.dragView = dragView;
        this.anchorView = anchorView;

        final float mDensity = activity.getResources().getDisplayMetrics().density;
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
        dragHelper.setMinVelocity(mDensity * 50f);
    }

    /**
     * Slides the child to the anchor position (top = layout height minus anchorView height) and
     * clears isCollapsed. Posting an animation frame starts the computeScroll loop that drives the
     * slide.
     */
    public final void settleDragView() {
        if (dragEnabled && (dragView != null)) {
            isCollapsed = false;
            final int topPos =  this.getHeight()-anchorView.getHeight();
            dragHelper.smoothSlideViewTo(dragView, 0, topPos);
            ViewCompat.postInvalidateOnAnimation(LinearLayoutWithDragViewHelper.this);
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the settle animation one step and returns true while the view
        // is still moving, so a new frame is requested until it stops.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(LinearLayoutWithDragViewHelper.this);
        }
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // LinearLayout's own pass puts the child back at its linear position, so when collapsed it
        // is shifted to top = height minus child height. E.g. height 1000 and child 600: laid out
        // at top 400 the offset is 0, at top 300 it is 100.
        if (dragEnabled && isCollapsed) {
            final int offset  = getHeight() - dragView.getHeight() - dragView.getTop();
            dragView.offsetTopAndBottom(offset);
        }
    }

    ////////////
    // Touch Handling
    /////

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called for each event that comes through here, whether or not dragging is enabled.
        ScreenHelper.notifyUserInteraction();
        boolean intercept = false;

        if (dragEnabled) {
            final int action = ev.getActionMasked();
            // dragHelper.shouldInterceptTouchEvent(ev) is fed every event, including DOWN, even
            // though DOWN is never intercepted.
            final boolean shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);

            // DOWN is never intercepted, so children still get taps; UP and CANCEL end with
            // dragHelper.cancel() and no interception; any other action intercepts only if
            // shouldInterceptTouchEvent returned true.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    dragHelper.cancel();
                    break;
                }
                default:
                    intercept = shouldIntercept;
                    break;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        if (dragEnabled) {
            // Exceptions from dragHelper.processTouchEvent are logged and dropped; the event is
            // still reported consumed.
            try {
                dragHelper.processTouchEvent(ev);
            } catch (Exception e) {
                Log.e(logTag, "Exception caught in dragHelper.processTouchEvent");
            }
            // Returning true for every event, DOWN included, keeps the rest of the gesture coming
            // to this view while dragging is enabled.
            consumed = true;
        }
        return consumed;
    }

    ////////////
    // Private helper
    /////

    private final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the registered child can be captured, and only while the static flag allows
            // dragging.
            return (dragEnabled && child == dragView);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            invalidate();
        }

        /**
         * Marks the collapsed state, then settles the captured child at top = height minus child
         * height, so its full height shows. settleCapturedViewAt needs a captured view, which
         * holds in onViewReleased, where this is called.
         */
        private void collapseDragView() {
            isCollapsed = true;
            final int topPos = LinearLayoutWithDragViewHelper.this.getHeight() - dragView.getHeight();

            dragHelper.settleCapturedViewAt(0, topPos);
            ViewCompat.postInvalidateOnAnimation(LinearLayoutWithDragViewHelper.this);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Sticky spot dimensions
            final int topPosMax = LinearLayoutWithDragViewHelper.this.getHeight() - dragView.getHeight();
            final int topPosMin = LinearLayoutWithDragViewHelper.this.getHeight() - anchorView.getHeight();

            // If user wants to swipe up, collapse it
            if (yvel < 0) {
                collapseDragView();
            } else if (yvel > 0) { // swipe down: settle at the anchor position
                isCollapsed = false;
                final int topPos = LinearLayoutWithDragViewHelper.this.getHeight() - anchorView.getHeight();

                dragHelper.settleCapturedViewAt(0, topPos);
                ViewCompat.postInvalidateOnAnimation(LinearLayoutWithDragViewHelper.this);
            } else {

            // 0 at the collapsed position and 1 at the anchor position. E.g. height 1000, child
            // 600, anchor 100 gives bounds 400 and 900, so a release at top 600 gives relPos 0.4.
            final float relPos = (float) (dragView.getTop() - topPosMax) / (topPosMin - topPosMax);
                // With no vertical velocity, the child leaves its current state only after moving
                // more than a fifth of the range. From collapsed, relPos above 0.2 goes to the
                // anchor. From the anchor, relPos below 0.8 collapses. So relPos 0.4 anchors a
                // collapsed child but collapses an anchored one.
                if (isCollapsed) {
                    if (relPos > 0.2f) {
                        isCollapsed = false;
                        final int topPos = LinearLayoutWithDragViewHelper.this.getHeight() - anchorView.getHeight();

                        dragHelper.settleCapturedViewAt(0, topPos);
                        ViewCompat.postInvalidateOnAnimation(LinearLayoutWithDragViewHelper.this);
                    } else {
                        collapseDragView();
                    }
                } else if (relPos < 0.8f){
                    collapseDragView();
                } else {
                    isCollapsed = false;
                    final int topPos = LinearLayoutWithDragViewHelper.this.getHeight() - anchorView.getHeight();

                    dragHelper.settleCapturedViewAt(0, topPos);
                    ViewCompat.postInvalidateOnAnimation(LinearLayoutWithDragViewHelper.this);
                }
            }
        }

        @Override
        public void onEdgeTouched(int state, int pointerId) {
            super.onEdgeTouched(state, pointerId);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // A drag that starts at the bottom edge captures the child even when the touch is not
            // on it, using the pointer that began the edge drag.
            dragHelper.captureChildView(dragView, pointerId);
        }

        // Keep the drag view between the collapsed and the anchor positions
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = LinearLayoutWithDragViewHelper.this.getHeight() - dragView.getHeight();
            final int bottomBound = LinearLayoutWithDragViewHelper.this.getHeight() - anchorView.getHeight();

            // E.g. height 1000, child 600, anchor 100: top is held within 400..900, so a request
            // of 950 returns 900 and a request of 350 returns 400.
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        // Required method
        @Override
        public int getViewVerticalDragRange(View child) {
            // ViewDragHelper uses a positive vertical range to let vertical motion pass its
            // touch-slop check; the child's height serves as that range.
            return dragView.getHeight();
        }
    }
}
