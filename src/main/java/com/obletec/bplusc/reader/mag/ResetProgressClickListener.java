/*
 * On click, logs a tracking event and returns the reader to displayPage. It updates progress
 * against pageCount and hides the reset button that PageJumpListener shows after a jump elsewhere.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

class ResetProgressClickListener implements View.OnClickListener {
    final MagazineReader reader;

    ResetProgressClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.startTrackOnEvent("magz_pro_reset", "");
        if (null != reader.readerView) {
            reader.readerView.jumpToPage(reader.displayPage);
        }
        // Progress is updated even when there is no reader view to move.
        reader.updateProgress(reader.displayPage, reader.pageCount);
        if (null != reader.indicatorBar) {
            reader.indicatorBar.showResetButton(false);
        }
    }
}
