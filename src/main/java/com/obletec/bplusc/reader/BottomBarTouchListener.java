/*
 * Watches raw touches on the bottom bar's progress, display, more and day buttons, and its only
 * effect is a debug log when a touch lifts off the display button.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.logging.AppLogger;

class BottomBarTouchListener implements View.OnTouchListener {
    
    final BottomBar bottomBar;
    
    BottomBarTouchListener(BottomBar bottomBar) {
        super();
        this.bottomBar = bottomBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (v.equals(bottomBar.progressButton)) {
            } else if (v.equals(bottomBar.displayButton)) {
            } else if (v.equals(bottomBar.moreButton)) {
            } else if (v.equals(bottomBar.dayButton)) {
            }
        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (v.equals(bottomBar.progressButton)) {
            } else if (v.equals(bottomBar.displayButton)) {
                AppLogger.debug("BottomBar", "onTouchListener up");
            } else if (v.equals(bottomBar.moreButton)) {
            } else if (v.equals(bottomBar.dayButton)) {
            }
        }

        // Returning false leaves each touch unconsumed, so the buttons' click listeners still run
        // after this.
        return false;
    }
}
