package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;

/**
 * Two-child sliding layout that switches between the reader page and the chapter list page.
 */
public class ChapterSlideLayout extends ViewGroup {

    /** Enable disable handling swipe to show pdf reader or chapter list. */
    public boolean swipeEnabled = false;

    private Context context;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private float offset;
    private float downX;
    private float downY;
    private float leftBound;
    private float rightBound;
    private int pageWidth;
    private final int scrollDuration = 500;

    private final int stateNone = 0;
    private final int stateHorizontal = 1;
    private final int stateVertical = 2;
    private int gestureState = stateNone;

    private ViewConfiguration viewConfig;

    /** Whether the last scroll animation has finished. */
    private boolean settled = false;

    /**
     * pageWidth is both the first child's measured width and the right scroll bound, so it must be
     * set before initialize() runs.
     */
    public ChapterSlideLayout(Context ctx, int pageWidth) {
        super(ctx);
        this.context = ctx;
        this.pageWidth = pageWidth;
        initialize();
    }

    /**
     * Smoothly scrolls to specified position and broadcasts which page is shown.
     * 
     * @param point The position
     * @param velocity Not used
     */
    private void snapTo(int point, int velocity) {
        // offset is rounded to whole pixels for the Scroller. For example, offset 300.4 snapping
        // to 0 scrolls from 300 by -300 over scrollDuration.
        final int start = Math.round(offset);
        int delta = point - start;
        scroller.startScroll(start, 0, delta, 0, scrollDuration);

        String action;
        // The broadcast goes out when the animation starts, not when it ends. Any target at or
        // left of leftBound counts as the reader page.
        if (point <= leftBound) {
            action = "READER_PAGE";
        } else {
            action = "CHAPTER_LIST_PAGE";
        }
        Intent intent = new Intent(action);
        Bundle data = new Bundle();
        data.putInt("currentpage", PDFMainActivity.currentPage);
        intent.putExtras(data);
        context.sendBroadcast(intent);

        // This stays false until computeScroll sees the Scroller finish.
        settled = false;
        postInvalidate();
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /** Initializes the scroller, touch thresholds and scroll bounds. */
    private void initialize() {
        scroller = new Scroller(context);
        viewConfig = ViewConfiguration.get(context);
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
        int apiVersion = Build.VERSION.SDK_INT;
        // The paging touch slop exists only from API level 8, so older systems use the general
        // touch slop.
        if (apiVersion >= 8) {
            touchSlop = viewConfig.getScaledPagingTouchSlop();
        } else {
            touchSlop = viewConfig.getScaledTouchSlop();
        }
        // offset is the second child's left x. The range 0..pageWidth spans from the left edge to
        // exactly the first child's width to the right.
        leftBound = 0;
        rightBound = pageWidth;
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Snap pdf reader view to make it undock. */
    public void snapToReader() {
        snapTo((int)leftBound, 0);
    }

    /**
     * Reinitializes resources with a new context and page width.
     */
    public void reconfigure(Context ctx, int pageWidth) {
        // initialize() replaces the Scroller, which drops any running animation. offset is kept,
        // so it can sit outside the new bounds until the next drag clamps it.
        this.context = ctx;
        this.pageWidth = pageWidth;
        initialize();
    }

    /**
     * Tells whether swipe transition from chapter list to pdf view is enabled.
     * 
     * @param enabled <code>true</code> to enable swipe, otherwise <code>false</code>
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /** Snap chapter list to make it undock. */
    public void snapToChapters() {
        snapTo((int)rightBound, 0);
    }

    /**
     * Whether the second child is shifted away from the left screen edge.
     * 
     * @return <code>true</code> if the second child is not at x = 0, otherwise <code>false</code>
     */
    public boolean isChaptersVisible() {
        int chapterLayoutLocation[] = new int[2];
        View chapterLayout = getChildAt(1);
        chapterLayout.getLocationOnScreen(chapterLayoutLocation);
        // This uses the on-screen location, so it is also true when this layout itself is not at x
        // = 0.
        return chapterLayoutLocation[0] != 0;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its x becomes offset and the second child is laid out directly
        // without requestLayout. postInvalidate keeps computeScroll being called each frame.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            View chapterList = getChildAt(1);
            int right = chapterList.getMeasuredWidth();
            // right grows by offset only when offset is positive. With width 720 and offset 300
            // the child spans 300..1020; with offset -20 it spans -20..720.
            if (Math.round(offset) > 0) {
                right += Math.round(offset);
            }
            chapterList.layout(Math.round(offset), 0, right, chapterList.getMeasuredHeight());
            postInvalidate();
        } else if (!settled) {
            settled = true;
        }
    }

    /**
     * Moves the second child to the left edge or one screen width to the right
     * when it is not exactly aligned with the screen.
     */
    public void clampToEdge() {
        int chapterLayoutLocation[] = new int[2];
        View chapterLayout = getChildAt(1);
        chapterLayout.getLocationOnScreen(chapterLayoutLocation);
        int maxWidth;
        // In landscape the screen height is used as the width.
        if (ReaderPreferences.isHorizontalScreen()) {
            maxWidth = PDFMainActivity.screenHeight;
        } else {
            maxWidth = PDFMainActivity.screenWidth;
        }
        // A child exactly at 0 is left alone. offset is synced so the next layout or drag starts
        // from the new edge.
        if (chapterLayoutLocation[0] < 0) {
            offset = 0;
            chapterLayout.layout(0, 0, maxWidth, chapterLayout.getMeasuredHeight());
            postInvalidate();
        } else if (chapterLayoutLocation[0] > 0) {
            offset = maxWidth;
            chapterLayout.layout(maxWidth, 0, maxWidth*2, chapterLayout.getMeasuredHeight());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!swipeEnabled) {
            // downX is recorded even with swiping off.
            downX = event.getX();
            result = super.onInterceptTouchEvent(event);
        } else {
            // if moving horizontally we can intercept the event
            // if moving vertically we can scroll the swipe layout
            // but dont intercept any events
            final int action = event.getAction();
            // Once a gesture is classified, later moves reuse it. Only DOWN and UP reset it.
            if ((action == MotionEvent.ACTION_MOVE) && (gestureState == stateHorizontal)) {
                result = true;
            } else if ((action == MotionEvent.ACTION_MOVE) && (gestureState == stateVertical)) {
                result = false;
            } else {
                final float x = event.getX();
                final float y = event.getY();

                switch (action) {
                    case MotionEvent.ACTION_UP:
                        gestureState = stateNone;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        gestureState = stateNone;
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float dx = Math.abs(downX - x);
                        final float dy = Math.abs(downY - y);
        
                        // Horizontal needs dx past the slop and larger than dy; vertical needs
                        // only dy past the slop. With slop 16, dx 20 and dy 10 is horizontal,
                        // while dx 10 and dy 20 is vertical.
                        if ((dx > touchSlop) && (dx > dy)) {
                            gestureState = stateHorizontal;
                        } else if (dy > touchSlop) {
                            gestureState = stateVertical;
                        }
                        break;
                }
                // This is never true on DOWN, so children always receive the press. From here on,
                // onTouchEvent takes the horizontal gesture.
                result = (gestureState == stateHorizontal);
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i == 0) {
                // first child keeps its measured size at the left edge
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            } else if (i == 1) {
                // second child is shifted by the current offset
                int right = child.getMeasuredWidth();
                if (Math.round(offset) > 0) {
                    right += Math.round(offset);
                }
                child.layout(Math.round(offset), 0, right, child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The spec sizes are taken as they are, whatever the spec mode.
        setMeasuredDimension(width, height);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

        int count = getChildCount();
        int childWidthSpec = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i == 0) {
                // Both children get the full height. Children past index 1 reuse the previous
                // width spec, which is the full width.
                childWidthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
            } else if (i == 1) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (!swipeEnabled) {
            result = super.onTouchEvent(event);
        } else {
            // Every event is added to the tracker. It is created here on demand and released on
            // UP or CANCEL.
            trackVelocity(event);
            final float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch during an animation stops it in place. offset keeps the last value
                    // computeScroll set.
                    if (!scroller.isFinished()){
                        scroller.abortAnimation();
                        settled = true;
                    }
                    downX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - downX;
                    // downX moves with each event, so deltaX is the step since the last move, not
                    // since the press.
                    downX = x;
                    offset += deltaX;
                    boolean scrollNeeded = false;
                    // At the left bound the offset is pinned with no animation. Otherwise a short
                    // Scroller run from the clamped offset drives relayout through computeScroll.
                    if (offset < leftBound) {
                        offset = leftBound;
                    } else {
                        if (offset > rightBound) {
                            offset = rightBound;
                        }
                        scrollNeeded = true;
                    }
                    if (scrollNeeded) {
                        scroller.startScroll(Math.round(offset), 0,
                                0, 0);
                        postInvalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Velocity is in pixels per second, capped at maxFlingVelocity. A rightward
                    // fling goes to rightBound and a leftward one to leftBound.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int)velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        if (velocity > 0) {
                            snapTo((int)rightBound, 0);
                        } else {
                            snapTo((int)leftBound, 0);
                        }
                    } else if (offset > ((rightBound - leftBound) / 2)) {
                        snapTo((int)rightBound, 0);
                    } else {
                        snapTo((int)leftBound, 0);
                    }
                    releaseTracker();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A drag taken away before release settles on the nearer side.
                    snapTo(offset > ((rightBound - leftBound) / 2) ? (int)rightBound : (int)leftBound, 0);
                    releaseTracker();
                    break;
            }
        }
        return result;
    }
}
