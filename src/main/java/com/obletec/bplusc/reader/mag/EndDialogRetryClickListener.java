/*
 * On click, logs a tracking event and sends the reader view back to page 1, then dismisses
 * readAgainDialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

class EndDialogRetryClickListener implements View.OnClickListener {
    final MagazineReader reader;

    EndDialogRetryClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.startTrackOnEvent("magz_endDia_reaAgai", "");
        // With no reader view the jump is skipped, but the dialog is still dismissed.
        if (null != reader.readerView) {
            // restart reading from the first page
            reader.readerView.jumpToPage(1);
        }
        reader.readAgainDialog.dismiss();
    }
}
