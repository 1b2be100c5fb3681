/*
 * Restarts the chapter from the chapter-end dialog: it tracks the click, checks the network, jumps
 * to page 0 and resets auto-play if it is running, then closes the dialog.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

class ReadAgainClickListener implements View.OnClickListener {
    final ComicReader reader;

    ReadAgainClickListener(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.startTrackOnEvent("comi_endDia_reaAgai", "");
        reader.checkNetworkOnReload();
        // Auto-play is reset only when a comic view exists; the dialog is dismissed either way.
        if (reader.comicView != null) {
            reader.comicView.gotoPage(0);
            if (reader.displayView != null && reader.displayView.isAutoPlaying()) {
                reader.resetAutoPlayView();
            }
        }
        reader.chapterEndDialog.dismiss();
    }
}
