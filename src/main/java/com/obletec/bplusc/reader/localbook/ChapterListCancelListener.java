/*
 * Cancelling the chapter refresh sets chaptersPending, reloads through the page's loader and
 * closes the loading dialog. Because chaptersPending is set, ChapterListHandler ignores a finished
 * message that arrives later.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.view.CancelListener;

/**
 * Cancel refresh chapters progress
 *
 */
class ChapterListCancelListener implements CancelListener {
    final LocalBookChapterListPage page;

    ChapterListCancelListener(LocalBookChapterListPage localBookChapterListPage) {
        page = localBookChapterListPage;
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.view.CancelListener#cancel()
     */
    @Override
    public void cancel() {
        page.chaptersPending = true;
        page.refreshLoader();
        page.dismissLoadingDialog();
    }
}
