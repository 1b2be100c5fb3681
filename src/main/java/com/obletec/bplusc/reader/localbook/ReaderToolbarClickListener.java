package com.obletec.bplusc.reader.localbook;

import android.view.View;

/**
 * Toggles the sliding layout of the reader
 *
 */
class ReaderToolbarClickListener implements View.OnClickListener {
    final LocalBookChapterListPage reader;

    ReaderToolbarClickListener(LocalBookChapterListPage localBookChapterListPage) {
        reader = localBookChapterListPage;
    }

    /**
     * Requires reader.context to be a LocalBookReader, or the cast fails.
     */
    @Override
    public void onClick(View v) {
        ((LocalBookReader)reader.context).slidingLayout.toggle();
    }
}
