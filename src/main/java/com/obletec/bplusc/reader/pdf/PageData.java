package com.obletec.bplusc.reader.pdf;

import android.view.MotionEvent;

/**
 * Receives PageFlipControl codes: 1 for the previous page, 2 for the next, 3 for a tap in the menu
 * zone.
 */
public interface PageData {
    void onFlipEvent(int event, MotionEvent motionEvent);
}
