package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch outside the tool bar's popup closes it and resets the bottom bar's check boxes.
 */
class PopupTouchInterceptor implements View.OnTouchListener {
    final ReaderToolsBar bar;

    PopupTouchInterceptor(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            bar.dismissPopup();
            return true;
        }
        return false;
    }
}
