/*
 * Read-again button of the read-again dialog: it tracks the click, returns the comic view to page
 * 0 and resets auto-play if it is running.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

class ReadAgainDialogListener implements View.OnClickListener {
    final ComicReader reader;

    ReadAgainDialogListener(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.startTrackOnEvent("comi_endDia_reaAgai", "");
        if (reader.comicView != null) {
            reader.comicView.gotoPage(0);
        }
        // The auto-play reset runs even without a comic view, and no network check runs.
        if (reader.displayView != null && reader.displayView.isAutoPlaying()) {
            reader.resetAutoPlayView();
        }
        reader.readAgainDialog.dismiss();
    }
}
