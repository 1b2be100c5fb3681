/*
 * Gesture callbacks for the reader page, where only a single tap acts. The tap toggles the toolbar
 * when the page is ready, the toolbar is hidden, the sliding layout is closed and the tap lands
 * inside the content rectangle. Every other gesture reports not handled, except onDown.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obletec.bplusc.logging.AppLogger;

/**
 * Listener for gesture detector to implement single tap action
 *
 */
class ReaderGestureListener implements GestureDetector.OnGestureListener {
    final LocalBookReader reader;

    ReaderGestureListener(LocalBookReader localBookReader) {
        reader = localBookReader;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector go on to report later events such as the
        // single tap.
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        AppLogger.info("LocalBookReader", "onSingleTapUp()");
        boolean ret = false;

        if (reader.pageLayout.isPageReady()) {
            // Only a hidden toolbar is toggled here, so this path never hides a toolbar that is
            // showing.
            if (reader.toolsBar.isHidden() && !reader.slidingLayout.isOpened()) {
                // Touch coordinates are truncated to ints, and a null content rectangle means the
                // tap is not handled.
                if (reader.contentRect != null && reader.contentRect.contains((int) e.getX(), (int) e.getY())) {
                    reader.toolsBar.switchShowing();
                    ret = true;
                }
            }
        }
        // The result tells the detector whether the tap was consumed.
        return ret;
    }
}
