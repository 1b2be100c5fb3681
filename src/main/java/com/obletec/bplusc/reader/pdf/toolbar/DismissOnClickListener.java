package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A touch on a bottom bar button closes the popup another button opened, so the click then opens
 * this button's own panel. The touch itself is not consumed.
 */
class DismissOnClickListener implements View.OnTouchListener {
    final BottomBar bottomBar;

    DismissOnClickListener(BottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = bottomBar.getParent();
            while (parent != null && !(parent instanceof ReaderToolsBar)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                ReaderToolsBar bar = (ReaderToolsBar) parent;
                if (bar.isPopupShowing() && bar.getCurrentButton() != v.getTag()) {
                    bar.popup.dismiss();
                }
            }
        }
        return false;
    }
}
