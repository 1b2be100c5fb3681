package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns pages for a {@link PageLayout}: a tap in one of the four page regions or a sideways
 * swipe starts a turn, which asks the {@link PageFlipListener} for the new page and lets the
 * {@link PageFlipWidget} show it.
 * <p>
 * The regions are the left top, left bottom, right top and right bottom corners: the left ones
 * turn to the previous page (direction 2), the right ones to the next page (direction 1); a
 * swipe to the left turns to the next page. setReverse swaps both.
 */
public class PageFlipController {

    public static final int FLIP_CURRENT = 0;

    public static final int FLIP_NEXT = 1;

    public static final int FLIP_PREVIOUS = 2;

    /** True from the start of a turn until the reader says it has settled. */
    public static boolean flipping = false;

    private final int touchSlop;

    private PageFlipWidget widget;

    private PageFlipListener listener;

    private int width;

    private int height;

    private Rect[] regions = new Rect[4];

    private boolean firstPage;

    private boolean reverse;

    private boolean flipEnabled = true;

    private boolean touchEnabled = true;

    /** Whether the gesture under way may turn the page; its down is seen either way. */
    private boolean turnAllowed = true;

    private boolean selectMode;

    /** 0 turns without animation; other modes animate. */
    private int flipMode = 1;

    private float downX;

    private float downY;

    private boolean dragging;

    private int dragDirection;

    /** Whether the swipe that started the turn went to the left. */
    private boolean dragLeft;

    public PageFlipController(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageWidget(PageFlipWidget widget) {
        this.widget = widget;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPageRegions(Rect leftTop, Rect leftBottom, Rect rightTop, Rect rightBottom) {
        regions = new Rect[] { leftTop, leftBottom, rightTop, rightBottom };
    }

    public void setPageFlipListener(PageFlipListener listener) {
        this.listener = listener;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /** Whether a swipe turns the page with the finger; when off it turns on its own. */
    public void setFlipEnabled(boolean enabled) {
        flipEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTurnAllowed(boolean allowed) {
        turnAllowed = allowed;
    }

    /** While text is being selected, touches select and turn no page. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (selectMode) {
            dragging = false;
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setFlipMode(int mode) {
        flipMode = mode;
    }

    public int getFlipMode() {
        return flipMode;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void release() {
        if (widget != null) {
            widget.reset();
        }
        widget = null;
        listener = null;
        dragging = false;
        flipping = false;
    }

    /**
     * Turns to the page in that direction (1 next, 2 previous, 0 redraw the current one) with
     * the animation of the current flip mode.
     */
    public void flipToPage(int direction) {
        if (listener == null) {
            return;
        }
        if (widget != null && widget.isCurling()) {
            widget.finishFlip();
        }
        if (startFlip(direction) && widget != null && widget.isCurling()) {
            widget.animateTo(true);
        }
    }

    /** Ends a running turn at once. */
    public void abortFlip() {
        dragging = false;
        if (widget != null && widget.isCurling()) {
            widget.finishFlip();
        }
    }

    /**
     * Asks the listener for the new page. Returns false when no turn could start.
     */
    private boolean startFlip(final int direction) {
        if (listener == null) {
            return false;
        }
        flipping = true;
        if (direction == FLIP_CURRENT) {
            Bitmap bitmap = listener.onFlipPageRequested(direction);
            if (bitmap == null) {
                listener.getFlipBitmap(direction);
            }
            endFlip(direction, true);
            return true;
        }
        if (flipMode == 0 || widget == null) {
            if (listener.onFlipPageRequested(direction) == null) {
                listener.onFlipReachEdge(direction);
            }
            endFlip(direction, true);
            return true;
        }
        Bitmap current = widget.capturePage(width, height);
        Bitmap next = listener.onFlipPageRequested(direction);
        if (next == null) {
            next = listener.getFlipBitmap(direction);
        }
        if (next == null || current == null) {
            if (current != null) {
                current.recycle();
            }
            endFlip(direction, true);
            return true;
        }
        widget.startCurl(current, next, direction, new Runnable() {
            @Override
            public void run() {
                endFlip(direction, widget == null || widget.isCompleting());
            }
        });
        return true;
    }

    private void endFlip(int direction, boolean committed) {
        PageFlipListener l = listener;
        if (l == null) {
            flipping = false;
            return;
        }
        if (committed) {
            l.onFlipEnd(FLIP_CURRENT);
        } else {
            l.onFlipStart();
            l.dropFlip();
        }
        l.commitFlip();
        l.onFlipAnimationDone();
    }

    private static int opposite(int direction) {
        return direction == FLIP_NEXT ? FLIP_PREVIOUS : direction == FLIP_PREVIOUS ? FLIP_NEXT : FLIP_CURRENT;
    }

    private int directionOf(int direction) {
        return reverse ? opposite(direction) : direction;
    }

    /** The direction of the page region at that point, or 0 outside them. */
    int regionDirection(float x, float y) {
        for (int i = 0; i < regions.length; i++) {
            if (regions[i] != null && regions[i].contains((int) x, (int) y)) {
                return directionOf(i < 2 ? FLIP_PREVIOUS : FLIP_NEXT);
            }
        }
        return FLIP_CURRENT;
    }

    public boolean handleTouch(MotionEvent event) {
        if (listener == null || selectMode || !touchEnabled) {
            dragging = false;
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (widget != null && widget.isCurling()) {
                widget.finishFlip();
            }
            downX = x;
            downY = y;
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && turnAllowed) {
                float dx = x - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    dragLeft = dx < 0;
                    dragDirection = directionOf(dragLeft ? FLIP_NEXT : FLIP_PREVIOUS);
                    dragging = startFlip(dragDirection);
                }
            }
            if (dragging && widget != null && width > 0) {
                widget.dragTo(x / width);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                dragging = false;
                if (widget != null && widget.isCurling()) {
                    float moved = x - downX;
                    boolean complete = !widget.isInteractive()
                            || (Math.abs(moved) > width / 8f && (moved < 0) == dragLeft);
                    widget.animateTo(complete);
                }
                return true;
            }
            int direction = regionDirection(downX, downY);
            if (turnAllowed && direction != FLIP_CURRENT && Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                flipToPage(direction);
                return true;
            }
            return false;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                if (widget != null && widget.isCurling()) {
                    widget.animateTo(false);
                }
            }
            return false;
        default:
            return false;
        }
    }
}
