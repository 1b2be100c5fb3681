/*
 * Opens the chosen chapter on the chapter list page, then sets chaptersPending. ChapterListHandler
 * checks that flag and ignores any chapter list result that arrives afterwards.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.database.model.BookmarkItem;

/**
 * Listener to perform chapter click action
 *
 */
class ChapterSelectListener implements ChapterListener {
    final LocalBookChapterListPage page;

    ChapterSelectListener(LocalBookChapterListPage localBookChapterListPage) {
        page = localBookChapterListPage;
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.localbook.ChapterListener#onChapterSelected(com.obletec.bplusc.reader.catalog.model.BookmarkItem)
     */
    @Override
    public void onChapterSelected(BookmarkItem chapter) {
        page.openChapter(chapter);
        page.chaptersPending = true;
    }
}
