package com.obletec.bplusc.reader.localbook;

import android.view.View;

/**
 * Toggles the sliding layout of the reader
 *
 */
class ReaderToolbarClickListener implements View.OnClickListener {
    final LocalBookChapterListPage page;

    ReaderToolbarClickListener(LocalBookChapterListPage localBookChapterListPage) {
        page = localBookChapterListPage;
    }

    /**
     * Requires page.context to be a LocalBookReader, or the cast fails.
     */
    @Override
    public void onClick(View v) {
        ((LocalBookReader)page.context).slidingLayout.toggle();
    }
}
