/*
 * A two-child sliding layout: child 0 stays pinned at the left, startPage pixels wide, while child
 * 1 slides horizontally between x 0 (the reader page) and x startPage (the chapter list). currentX
 * holds child 1's left edge; a Scroller animates it, and computeScroll lays child 1 out at each
 * step. Each snap chooses a target screen and broadcasts it when it differs from the last one.
 * Inside a BookReader the broadcast is held until the animation ends and the listener then gets 3
 * or 4. The layout runs its own drag handling only when comicMode is set; otherwise touches get
 * the default ViewGroup handling. Several methods read getChildAt(1), so two children are
 * expected.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.TrackManager;

public class ScrollLayout extends ViewGroup {
    /**
     * Scroller obj
     */
    private Scroller scroller;

    /**
     * context obj
     */
    private Context context;

    /**
     * width of the first child, also the maximum scroll offset
     */
    private int startPage;

    /**
     * flow listener
     */
    private PageSettleListener pageListener;

    /**
     * scroller manager obj
     */
    private ViewConfiguration viewConfig;

    /**
     * velocity tracker use to track the velocity when dragging
     */
    private VelocityTracker velocityTracker;

    /**
     * During interception this is the press position. During dragging it is moved to each event's
     * x, so every move step uses a per-event delta.
     */
    private float downX;
    private float downY;

    /**
     * The two snap ends: 0 shows the reader page and startPage shows the chapter list.
     */
    private float minX;
    private float maxX;

    /**
     * Single source for child 1's left edge, used by onLayout, computeScroll and the drag code.
     */
    private float currentX;

    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Animate Time of Scroll
     */
    public final int SCROLL_DURATION = 500;
    /**
     * scrolledZone
     */
    private int touchSlop;
    /**
     * Screen action last sent or queued; null makes the next snap broadcast whatever its target.
     */
    private String lastTarget;

    /**
     * These modes are also passed to the page listener (0, 1, 2) during interception, while 3 and
     * 4 are passed only after a settle.
     */
    private static final int HORIZONTAL_DRAGING = 1;
    private static final int VERTICAL_DRAGING = 2;
    private static final int STANDBY = 0;
    private int touchMode = 0;
    private final String logTag = "SrollLayout";
    /**
     * Cleared by each broadcasting snap and set again when the scroller finishes, so the
     * end-of-scroll work runs once per snap.
     */
    private boolean scrollIdle = false;

    /**
     * Also written by setScrollEnabled; the two setters share this one flag.
     */
    private boolean comicMode = false;

    /**
     * Action queued for BookReader contexts until the animation ends.
     */
    private String pendingBroadcast=null;
    /**
     * Set on finger release and cleared on a new press, or after a tracked screen change consumes
     * it.
     */
    private boolean userSwiped = false;

    /**
     * startPage is the width given to child 0 and the largest offset child 1 can reach.
     */
    public ScrollLayout(Context context, int startPage) {
        super(context);
        this.context = context;
        this.startPage = startPage;
        this.initScroller();
    }

    /**
     * Animates from currentX to destX over 500 ms. Any destX at or below minX targets the reader
     * page, and anything larger targets the chapter list. Example: lastTarget is the reader page
     * and destX is 300, so the list is the new target, and it is sent or queued. A snap to the
     * same target still animates but sends nothing.
     */
    private void snapToPage(int destX, int delay) {
        String targetScreen;
        pendingBroadcast = null;

        int scrollX = Math.round(currentX);
        int deltaX = destX - scrollX;
        scroller.startScroll(scrollX, 0, deltaX, 0, SCROLL_DURATION);
        if (destX <= minX) {
            targetScreen = "READER_PAGEcom.beldetix.client";
        } else {
            targetScreen = "CHAPTER_LIST_PAGEcom.beldetix.client";
        }
        if (this.lastTarget == null || !targetScreen.equalsIgnoreCase(this.lastTarget)) {
            // Tracks only release-driven changes in a BookReader when the fee flag is set, naming
            // reader-to-list and list-to-reader moves.
            if (this.userSwiped && this.context instanceof BookReader
                    && TrackManager.hasClientShowFee) {
                if ("READER_PAGEcom.beldetix.client".equals(this.lastTarget)
                        && "CHAPTER_LIST_PAGEcom.beldetix.client".equals(targetScreen)) {
                    this.trackEvent("book_srollToList",
                            "");
                } else if ("CHAPTER_LIST_PAGEcom.beldetix.client"
                        .equals(lastTarget)
                        && "READER_PAGEcom.beldetix.client".equals(targetScreen)) {
                    this.trackEvent("book_list_srollBack",
                            "");
                } else {
                    AppLogger.debug("srollLayout", "bookReader track else ");
                }
                this.userSwiped = false;
            }
            this.lastTarget = targetScreen;
            // A BookReader gets the broadcast from computeScroll after the animation; other
            // contexts get it right away.
            if (this.context != null && this.context instanceof BookReader) {
                pendingBroadcast = targetScreen;
            } else {
                this.context.sendBroadcast(new Intent(targetScreen));
            }
            // Re-arms computeScroll's end branch for this snap.
            scrollIdle = false;
            postInvalidate();
        } else {
            AppLogger.debug(logTag, "no need to send broadcast");
            postInvalidate();
        }
    }

    /**
     * The tracker is obtained on first use and released on release or cancel, so each drag
     * measures its own velocity.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void initScroller() {
        scroller = new Scroller(context);
        viewConfig = ViewConfiguration.get(context);
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
        // Uses the paging slop from API 8 on and the general touch slop before that.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 8) {
            touchSlop = viewConfig.getScaledPagingTouchSlop();
        } else {
            touchSlop = viewConfig.getScaledTouchSlop();
        }
        minX = 0;
        maxX = startPage;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * switch to start page
     */
    public void scrollToStart() {
        // Snaps child 1 back to x 0, showing the reader page.
        this.snapToPage((int) minX, 0);
    }

    /**
     * register flow observer
     * 
     * @param listener
     *            observer
     */
    public void setPageListener(PageSettleListener listener) {
        this.pageListener = listener;
    }

    public void trackEvent(String action, String location) {
        TrackManager.getInstance().onEvent(this.context, action,
                location);
    }

    /**
     * notify view is in comic mode
     * 
     * @param isComicMode
     *            comic mode
     */
    public void setComicMode(boolean isComicMode) {
        this.comicMode = isComicMode;
    }

    /**
     * switch to reader page
     */
    public void scrollToEnd() {
        // Snaps child 1 to startPage, revealing child 0.
        this.snapToPage((int) maxX, 0);
    }

    /**
     * Starts on the reader page, so sliding back to it later sends no page broadcast.
     */
    public void init() {
        // Sets lastTarget to the reader page, so a later snap to x 0 sends no broadcast.
        markReaderPage();
    }

    public void refresh() {
        refreshLayout();
    }

    public void setScreenStateListener(PageSettleListener listener) {
        setPageListener(listener);
    }

    /**
     * Slides the reader page aside so the chapter list shows.
     */
    public void open() {
        scrollToEnd();
    }

    public void show() {
        scrollToEnd();
    }

    /**
     * Slides the reader page back over the chapter list.
     */
    public void closeChapterList() {
        scrollToStart();
    }

    public boolean isOpened() {
        return isScrolled();
    }

    public boolean isChapterListOpen() {
        return isScrolled();
    }

    /**
     * Chooses direction from child 1's on-screen position, not from currentX.
     */
    public void toggle() {
        if (isScrolled()) {
            scrollToStart();
        } else {
            scrollToEnd();
        }
    }

    public void reset() {
        resetScroll();
    }

    public void resetLayout() {
        resetScroll();
    }

    /**
     * Back on screen: a page left half-way is snapped to the nearer end.
     */
    public void resume() {
        // Resumes by calling clampChild.
        clampChild();
    }

    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Dragging with a finger follows the same path as in comic mode.
     */
    public void setScrollEnabled(boolean enabled) {
        // Overwrites the same flag that setComicMode writes.
        this.comicMode = enabled;
    }

    /**
     * view has been scrolled
     * 
     * @return the state of view
     */
    public boolean isScrolled() {
        // Reads child 1's absolute screen x, so any nonzero value, negative included, counts as
        // scrolled.
        View tgt = this.getChildAt(1);
        int[] loc = new int[2];
        tgt.getLocationOnScreen(loc);

        if (loc[0] == 0) {
            return false;
        }

        return true;
    }

    /**
     * override, to implement scroll
     */
    public void computeScroll() {
        // While animating, child 1 keeps its measured width at the scroller's x. Example: x 120.4
        // and width 480 give layout(120, 0, 600, h).
        if (scroller.computeScrollOffset()) {
            currentX = scroller.getCurrX();
            View contentView = getChildAt(1);
            int cv_right;
            int cv_top = 0;
            int cv_bottom = contentView.getMeasuredHeight();
            if (Math.round(currentX) > 0) {
                cv_right = Math.round(currentX)
                        + contentView.getMeasuredWidth();
            } else {
                cv_right = contentView.getMeasuredWidth();
            }
            contentView.layout(Math.round(currentX), cv_top, cv_right,
                    cv_bottom);
            // Keeps requesting frames until the scroller reports it has finished.
            postInvalidate();
        } else {
            // Runs once after each broadcasting snap; queued work is sent only for BookReader
            // contexts.
            if (!scrollIdle) {
                scrollIdle = true;// to make sure the following code run once^.^
                if (this.context != null && this.context instanceof BookReader
                        && pendingBroadcast != null) {
                    context.sendBroadcast(new Intent(pendingBroadcast));

                    if (pageListener != null) {
                        int pageState;
                        // 3 means the queued action was the reader page; anything else gives 4.
                        if (this.pendingBroadcast == "READER_PAGEcom.beldetix.client") {
                            pageState = 3;
                        } else {
                            pageState = 4;
                        }
                        pageListener.onPageSettled(pageState);
                    }

                    // Cleared so a later idle pass cannot send it again.
                    pendingBroadcast = null;
                }
            }
        }
    }

    /**
     * if view is scrolled to error position, do some reset
     */
    public void clampChild() {
        // Snaps child 1 to the end its on-screen x leans toward. Negative goes to 0, positive goes
        // to startPage (maxX). Exactly 0 is left alone.
        int[] loc = new int[2];
        View tgt = this.getChildAt(1);
        tgt.getLocationOnScreen(loc);
        int contentViewWidth = tgt.getMeasuredWidth();

        // No broadcast, listener call or lastTarget update happens here; only the layout and
        // currentX move.
        if (loc[0] < 0) {
            currentX = 0;
            tgt.layout(0, 0, contentViewWidth, tgt.getMeasuredHeight());
            this.postInvalidate();
        } else if (loc[0] > 0) {
            currentX = startPage;
            tgt.layout(startPage, 0, startPage + contentViewWidth,
                    tgt.getMeasuredHeight());
            this.postInvalidate();
        }
    }

    /**
     * reset the scroller position
     */
    public void resetScroll() {
        // Moves child 1 to x 0 only when no animation is running, but lastTarget is cleared in
        // every case, so the next snap always broadcasts.
        View tgt = this.getChildAt(1);
        if (tgt != null && (scroller == null || scroller.isFinished())) {
            int[] loc = new int[2];
            tgt.getLocationOnScreen(loc);
            int contentViewWidth = tgt.getMeasuredWidth();
            currentX = 0;
            tgt.layout(0, 0, contentViewWidth, tgt.getMeasuredHeight());
            this.postInvalidate();
        }
        this.lastTarget = null;
    }

    /**
     * toReader page
     */
    public void markReaderPage() {
        this.lastTarget = "READER_PAGEcom.beldetix.client";
    }

    /**
     * override, to filt touch event
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In comic mode with the toolbar showing, the default touch handling decides. Otherwise a
        // gesture becomes horizontal once it has moved more than touchSlop sideways and more
        // sideways than vertically, and it becomes vertical when it has moved more than touchSlop
        // vertically. Example: slop 16, press at (100,100), move to (130,110): dx 30 beats 16 and
        // 10, so the drag is intercepted.
        boolean filtEvent = true;

        if (!comicMode) {
            downX = event.getX();
            filtEvent = super.onInterceptTouchEvent(event);
        } else {
            boolean quickBarShowing = ComicReader.getInstance() != null
                    && ComicReader.getInstance().toolsBar.isShowing();
            if (quickBarShowing) {
                filtEvent = super.onTouchEvent(event);
            } else {
                int action = event.getAction();
                // Once a mode is chosen, later moves return at once: horizontal moves are
                // intercepted, vertical moves are left to the child, and the listener is not
                // called again.
                if (action == MotionEvent.ACTION_MOVE) {
                    if (this.touchMode == HORIZONTAL_DRAGING) {
                        return filtEvent;
                    } else if (this.touchMode == VERTICAL_DRAGING) {
                        return false;
                    }
                }
                float curX = event.getX();
                float curY = event.getY();
                float deltaX, deltaY;

                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.touchMode = STANDBY;
                    downX = curX;
                    downY = curY;
                    userSwiped = false;
                    break;
                case MotionEvent.ACTION_UP:
                    this.touchMode = STANDBY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = Math.abs(downX - curX);
                    deltaY = Math.abs(downY - curY);
                    if (deltaX > touchSlop && deltaX > deltaY) {
                        this.touchMode = HORIZONTAL_DRAGING;
                    } else if (deltaY > touchSlop) {
                        this.touchMode = VERTICAL_DRAGING;
                    }
                    // Called on each move while the mode is still undecided, with 0, 1 or 2.
                    if (this.pageListener != null) {
                        this.pageListener.onPageSettled(this.touchMode);
                    }
                    break;
                default:
                    break;
                }

                if (this.touchMode == HORIZONTAL_DRAGING) {
                    filtEvent = true;
                } else {
                    filtEvent = false;
                }
            }
        }

        return filtEvent;
    }

    /**
     * override, to implements layout
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first two children are positioned; child 1 goes at currentX, as in
        // computeScroll.
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (i == 0) {
                int leftView_width = child.getMeasuredWidth();
                int leftView_height = child.getMeasuredHeight();
                child.layout(0, 0, leftView_width, leftView_height);
            } else if (i == 1) {
                int cv_right;
                int cv_top = 0;
                int cv_bottom = child.getMeasuredHeight();
                if (Math.round(currentX) > 0) {
                    cv_right = Math.round(currentX)
                            + child.getMeasuredWidth();
                } else {
                    cv_right = child.getMeasuredWidth();
                }
                child.layout(Math.round(currentX), cv_top, cv_right, cv_bottom);
            }

        }
    }

    /**
     * override, to implements mesaure
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken whatever their mode. Child 0 is exactly startPage wide, child 1
        // gets the full width, and every child gets the full height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(width, height);
        int child_width;
        int child_height = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(),
                MeasureSpec.EXACTLY);
        int widthSpec = 0;
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            if (i == 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(startPage,
                        MeasureSpec.EXACTLY);
            } else if (i == 1) {
                child_width = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(),
                        MeasureSpec.EXACTLY);
                widthSpec = child_width;
            }
            child.measure(widthSpec, child_height);
        }

    }

    /**
     * override, to implements touchEvent
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue = true;
        boolean drawerShowing = false;
        if (!comicMode) {
            retValue = super.onTouchEvent(event);
        } else {
            drawerShowing = ComicReader.getInstance() != null
                    && ComicReader.getInstance().toolsBar.isShowing();
            if (drawerShowing) {
                retValue = super.onTouchEvent(event);
            }
            else {
            this.trackVelocity(event);
            float curX = event.getX();

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press during an animation stops it where it is; marking idle keeps
                // computeScroll from sending the broadcast queued by the interrupted snap.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scrollIdle = true;
                }
                downX = curX;
                userSwiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // currentX moves by the per-event delta and is clamped to 0..maxX. Example: 280
                // plus 40 with maxX 300 gives 300. The zero-distance startScroll makes
                // computeScroll lay child 1 out there on the next frame.
                float deltaX = curX - downX;
                downX = curX;
                boolean scroll = true;
                currentX += deltaX;
                if (currentX < 0) {
                    currentX = 0;
                    scroll = true;
                } else {
                    if (currentX < minX && currentX >= 0) {
                        currentX = minX;
                        scroll = false;
                    } else {
                        if (currentX > maxX) {
                            currentX = maxX;
                        }
                        scroll = true;
                    }
                }
                if (scroll) {
                    scroller.startScroll(Math.round(currentX), 0,
                            0, 0);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second, capped at maxFlingVelocity. A fast
                // rightward release opens the list and a fast leftward one closes it. A slow
                // release goes to the nearer end: with maxX 300, a release at 160 is past 150, so
                // it opens.
                velocityTracker.computeCurrentVelocity(1000,
                        maxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();

                userSwiped = true;

                if (Math.abs(velocityX) > minFlingVelocity) {
                    if (velocityX > 0) {
                        int destX = (int) maxX;
                        snapToPage(destX, 0);
                    } else {
                        int destX = (int) minX;
                        snapToPage(destX, 0);
                    }
                } else {
                    if (currentX > (maxX - minX) / 2) {
                        int destX = (int) maxX;
                        snapToPage(destX, 0);
                    } else {
                        int destX = (int) minX;
                        snapToPage(destX, 0);
                    }
                }
                releaseVelocityTracker();

                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag taken away before release settles on the nearer end.
                snapToPage(currentX > (maxX - minX) / 2 ? (int) maxX : (int) minX, 0);
                // Freed here so the next drag starts a new tracker.
                releaseVelocityTracker();
                break;
            }

        }
        }
        return retValue;
    }
}
