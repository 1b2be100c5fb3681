/*
 * Forwards single tap-ups to the owning PageFlipControl while its touchEnabled flag is set, and
 * ignores every other gesture.
 */
package com.obletec.bplusc.reader.pdf;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PageFlipGestureListener implements GestureDetector.OnGestureListener {
    final PageFlipControl control;

    PageFlipGestureListener(PageFlipControl control) {
        this.control = control;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Every callback returns false. PageFlipControl.dispatchTouch ignores the detector's
        // result anyway.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // no-op
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        // no-op
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (control.touchEnabled) {
            // tapHandled is set before the zone test, so it is true even when the tap lands in no
            // zone.
            control.tapHandled = true;
            PageFlipControl.handleTap(control, event);
        }
        return false;
    }
}
