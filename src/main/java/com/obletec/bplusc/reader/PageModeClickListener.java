package com.obletec.bplusc.reader;

import android.view.View;

/**
 * A page mode button was tapped: it alone is checked, and the display listener hears its tag.
 */
class PageModeClickListener implements View.OnClickListener {
    final DisplayView displayView;

    PageModeClickListener(DisplayView displayView) {
        this.displayView = displayView;
    }

    @Override
    public void onClick(View v) {
        ReaderButton mode = (ReaderButton) v.getTag();
        displayView.selectPageMode(mode);
        if (displayView.displayListener != null) {
            displayView.displayListener.onAutoPlayModeChanged(mode);
        }
    }
}
