/*
 * Logs a tracking event, jumps the reader view to page 1 and closes the finish dialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

/**
 * The finish dialog's "read again": back to the first page.
 */
class ReadAgainYesListener implements View.OnClickListener {
    final MagazineReader reader;

    ReadAgainYesListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.startTrackOnEvent("magz_endDia_reaAgai", "");
        // Without a reader view, only the event is logged and the dialog closes.
        if (reader.readerView != null) {
            reader.readerView.jumpToPage(1);
        }
        reader.finishDialog.dismiss();
    }
}
