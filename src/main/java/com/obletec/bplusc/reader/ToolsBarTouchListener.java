/*
 * A touch interceptor that logs each event's action and consumes only ACTION_OUTSIDE touches;
 * every other touch returns false and takes its normal path.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.logging.AppLogger;

class ToolsBarTouchListener implements View.OnTouchListener {
    final ToolsBar toolsBar;
    
    ToolsBarTouchListener(ToolsBar toolsBar) {
        super();
        this.toolsBar = toolsBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppLogger.info("popupwindow","setTouchInterceptor() event = " + event.getAction());
        return (event.getAction() == MotionEvent.ACTION_OUTSIDE);
    }
}
