/*
 * Reset button handler: after tracking the click, it clears the pending page-reset flag, resets
 * the auto-play view and jumps the comic view to the reader's saved reset page.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.logging.AppLogger;

class ResetButtonListener implements View.OnClickListener {
    final ComicReader reader;

    ResetButtonListener(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.startTrackOnEvent("comi_pro_reset", "");
        // Without a comic view nothing changes, not even the pending flag.
        if (reader.comicView != null) {
            reader.pageResetPending = false;
            reader.resetAutoPlayView();
            AppLogger.debug("ComicReader", "mResetButtonListener mResetPage = " + reader.resetPage);
            if (reader.comicView != null) {
                reader.comicView.gotoPage(reader.resetPage);
            }
        }
    }
}
