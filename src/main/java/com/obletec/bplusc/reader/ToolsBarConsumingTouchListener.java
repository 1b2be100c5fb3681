/*
 * Consumes every touch on its view by returning true, so the view's own touch and click handling
 * never runs.
 */
package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

class ToolsBarConsumingTouchListener implements View.OnTouchListener {
    final ToolsBar toolsBar;
    
    ToolsBarConsumingTouchListener(ToolsBar toolsBar) {
        super();
        this.toolsBar = toolsBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
