/*
 * Login callback for the chapter list. It acts only on request code 67 during the first load: on
 * retry it re-sends the chapter-list request, and otherwise it closes the screen.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class ResendRequestListener implements LoginCallback {
    final BookChapterList chapterList;

    final int requestCode;

    ResendRequestListener(BookChapterList chapterList, int requestCode) {
        super();
        this.chapterList = chapterList;
        this.requestCode = requestCode;
    }

    @Override
    public void resendRequest(boolean retry) {
        if (retry) {
            if (requestCode == 67 && chapterList.firstLoad) {
                // The request is recorded as pending under contentId_page before it goes out.
                chapterList.pendingRequests.add(chapterList.contentId + "_"
                        + chapterList.currentPage);
                chapterList.showLoading();
                // The start index is the page's first chapter: page 3 with 200 per page gives (3 -
                // 1) * 200 + 1 = 401.
                chapterList.sendChapterListRequest(
                        chapterList.contentId, (chapterList.currentPage - 1)
                                * BookChapterList.PAGE_SIZE + 1,
                        BookChapterList.PAGE_SIZE);

            }
        } else {
            if (requestCode == 67 && chapterList.firstLoad) {
                chapterList.finish();
            }
        }
    }
}
