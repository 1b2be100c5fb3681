/*
 * Turns single-finger taps on the reader view into numbered flip events for a PageData listener: 1
 * for the previous page, 2 for the next, 3 for the menu area. dispatchTouch records the event and
 * the enabled flag, then feeds the GestureDetector. PageFlipGestureListener calls back on a single
 * tap-up, and handleZoneTap tests the tap point against the rectangles that setPageRects builds.
 * Until setPageRects is called every zone is empty, so taps produce no events.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obletec.bplusc.logging.AppLogger;

public class PageFlipControl {
    
    private Rect leftZoneRect = new Rect(0, 0, 0, 0);
    private Rect leftPageRect = new Rect(0, 0, 0, 0);
    private Rect rightPageRect = new Rect(0, 0, 0, 0);
    private Rect leftFrameRect = new Rect(0, 0, 0, 0);
    private Rect rightFrameRect = new Rect(0, 0, 0, 0);
    private Rect prevZone = new Rect(0, 0, 0, 0);
    private Rect nextZone = new Rect(0, 0, 0, 0);
    private Rect centerRect = new Rect(0, 0, 0, 0);
    private Rect frameRect = new Rect(0, 0, 0, 0);
    private Rect pageRect = new Rect(0, 0, 0, 0);
    private Rect prevEdgeZone = new Rect(0, 0, 0, 0);
    private Rect nextEdgeZone = new Rect(0, 0, 0, 0);
    private Rect menuZone = new Rect(0, 0, 0, 0);
    private GestureDetector gestureDetector = null;
    private GestureDetector.OnGestureListener gestureListener = new PageFlipGestureListener(this);
    /**
     * May be null, in which case each flip method only logs.
     */
    private PageData listener = null;
    /**
     * Set at the start of dispatchTouch, so during a tap callback it is the event being
     * dispatched; this is what listeners receive.
     */
    private MotionEvent lastEvent = null;
    /**
     * Copied from each dispatchTouch call. When false, taps are still detected but ignored.
     */
    boolean touchEnabled = true;
    /**
     * Set true by an enabled tap-up and reset on every ACTION_DOWN, after the detector has seen
     * that event.
     */
    boolean tapHandled = false;

    public PageFlipControl(Context context) {
        this(context, null);
    }

    public PageFlipControl(Context context, PageData dataListener) {
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        this.listener = dataListener;
    }

    private void handleOtherTap() {
        AppLogger.debug("PDFPageFlipControl", "handleOtherEvent()");
        if (listener != null) {
            // 3: tap outside the page-turn zones
            listener.onFlipEvent(3, lastEvent);
        }
    }

    private void handleZoneTap(MotionEvent event) {
        int curX = (int) event.getX();
        int curY = (int) event.getY();

        // Zones are tested in order, so a point inside both the menu zone and a page zone counts
        // as a menu tap. Points in no zone are ignored.
        if (menuZone.contains(curX, curY)) {
            handleOtherTap();
        } else if (nextZone.contains(curX, curY) || nextEdgeZone.contains(curX, curY)) {
            nextPage();
        } else if (prevZone.contains(curX, curY) || prevEdgeZone.contains(curX, curY)) {
            prevPage();
        }
    }

    // Lets the gesture listener reach the private tap handler
    static void handleTap(PageFlipControl control, MotionEvent event) {
        control.handleZoneTap(event);
    }

    private void nextPage() {
        AppLogger.debug("PDFPageFlipControl", "nextPage()");
        if (listener != null) {
            // 2: next page
            listener.onFlipEvent(2, lastEvent);
        }
    }

    private void prevPage() {
        AppLogger.debug("PDFPageFlipControl", "prePage()");
        if (listener != null) {
            // 1: previous page
            listener.onFlipEvent(1, lastEvent);
        }
    }

    public void setPageRects(Rect leftPage, Rect leftFrame, Rect rightPage, Rect rightFrame) {
        this.leftPageRect = leftPage;
        this.rightPageRect = rightPage;
        this.leftFrameRect = leftFrame;
        this.rightFrameRect = rightFrame;
        // The menu zone runs from the left page's right and bottom edges to the right page's left
        // edge and the right frame's top. For example, left page (0,0,100,200), right page
        // (120,0,220,200) and a right-frame top of 300 give (100,200,120,300).
        this.menuZone.set(this.leftPageRect.right, this.leftPageRect.bottom, this.rightPageRect.left, this.rightFrameRect.top);
        this.centerRect.set(this.leftPageRect.left, this.leftPageRect.top, this.rightPageRect.right, this.rightPageRect.bottom);
        this.frameRect.set(this.leftFrameRect.left, this.leftFrameRect.top, this.rightFrameRect.right, this.rightFrameRect.bottom);
        this.pageRect.set(this.leftPageRect.left, this.leftPageRect.bottom, this.rightFrameRect.right, this.rightFrameRect.bottom);
        // Each side zone runs from a page's left/top to its frame's right/bottom. For example,
        // page (0,0,100,200) with frame right 110 and bottom 210 gives prevZone (0,0,110,210).
        this.prevZone.set(leftPage.left, leftPage.top, leftFrame.right, leftFrame.bottom);
        this.nextZone.set(rightPage.left, rightPage.top, rightFrame.right, rightFrame.bottom);
        // The edge zones cover the gaps between the left and right rectangles, and a tap in either
        // one triggers the same flip as the main zone.
        this.prevEdgeZone.set(leftPage.right, leftPage.top, rightPage.left, rightPage.bottom);
        this.nextEdgeZone.set(leftFrame.right, leftFrame.top, rightFrame.left, rightFrame.bottom);
    }

    public void setListener(PageData listener) {
        this.listener = listener;
    }

    public boolean dispatchTouch(MotionEvent event, boolean enabled) {
        this.lastEvent = event;
        this.touchEnabled = enabled;

        // Multi-touch events skip the detector, so a pinch never triggers a tap. The method still
        // reports every event as consumed.
        int pointerCount = event.getPointerCount();
        if (pointerCount <= 1) {
            this.gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tapHandled = false;
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
