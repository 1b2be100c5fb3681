/*
 * Resumes or rolls back a chapter-list or notes page request after a login attempt; requestCode
 * picks which one. On success it recomputes startIndex from the current page and reissues the
 * request. On failure it restores the page switcher and the current page to the last page shown,
 * but only while the matching tab is still selected.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class ChapterListResendCallback implements LoginCallback {
    final ChapterListViewBook book;
    final int requestCode;

    ChapterListResendCallback(ChapterListViewBook book,int requestCode) {
        this.book = book;
        this.requestCode = requestCode;
    }

    @Override
    public void resendRequest(boolean login) {
        if (login) {
            if (requestCode == ChapterListView.REQUEST_TYPE_GET_CHAPTER_LIST) {
                // 1-based index of the page's first item: page 2 with a PAGE_SIZE of 20 gives 21.
                book.startIndex = (book.chapterPage - 1)
                        * ChapterListView.PAGE_SIZE
                        + 1;
                book.requestChapterList();
            } else if (requestCode == ChapterListView.REQUEST_TYPE_GET_CONTENT_NOTES) {
                book.startIndex = (book.notePage - 1)
                        * ChapterListView.PAGE_SIZE
                        + 1;
                // Notes are re-requested through login() rather than directly, unlike the chapter
                // list.
                book.login();
            }
        } else {
            // The tabFlag check skips the rollback if the user has switched to another tab in the
            // meantime.
            if ((requestCode == ChapterListView.REQUEST_TYPE_GET_CHAPTER_LIST)
                    && (book.tabFlag == ChapterListView.TAB_FLAG_CHAPTER_LIST)) {
                book.pageSwitcher.setPageRange(book.startIndex,
                        ChapterListView.PAGE_SIZE, book.lastChapterPage);
                book.chapterPage = book.lastChapterPage;
                book.updatePageButtons();
            } else if ((requestCode == ChapterListView.REQUEST_TYPE_GET_CONTENT_NOTES)
                    && (book.tabFlag == ChapterListView.TAB_FLAG_BOOK_NOTES)) {
                book.pageSwitcher.setPageRange(book.startIndex,
                        ChapterListView.PAGE_SIZE, book.lastNotePage);
                book.notePage = book.lastNotePage;
                book.updatePageButtons();
            }
        }
    }
}
