/*
 * Re-issues a chapter-list request after a login prompt finishes. When login succeeded, a
 * chapter-list request is recorded in pendingRequests as "contentId_page", and a 1-based
 * startIndex is set from chapterPage before requestChapterList runs. A content-notes request sets
 * startIndex from notePage and calls login instead.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * 登录重试的回调函数
 */
class LoginRetryCallback implements LoginCallback {
    final ChapterListView chapterListView;
    final int requestCode;

    /**
     * 登录重试
     * @param chapterListView ChapterListView 图书和期刊章节列表
     * @param requestCode int 请求码
     */
    LoginRetryCallback(ChapterListView chapterListView, int requestCode) {
        this.chapterListView = chapterListView;
        this.requestCode = requestCode;
    }

    @Override
    public void resendRequest(boolean login) {
        if (login) {
            if (requestCode == ChapterListView.REQUEST_TYPE_GET_CHAPTER_LIST) {
                // The key joins contentId and chapterPage with an underscore, for example "100_3".
                ChapterListView.pendingRequests.add(chapterListView.contentId
                        + "_" + chapterListView.chapterPage);
                // Pages are 1-based and startIndex is 1-based too. Page 1 gives 1, and page 3
                // gives 2 * PAGE_SIZE + 1.
                chapterListView.startIndex = (chapterListView.chapterPage - 1)
                        * ChapterListView.PAGE_SIZE + 1;
                chapterListView.requestChapterList();
            } else if (requestCode == ChapterListView.REQUEST_TYPE_GET_CONTENT_NOTES) {
                chapterListView.startIndex = (chapterListView.notePage - 1)
                        * ChapterListView.PAGE_SIZE + 1;
                chapterListView.login();
            }
        } else {
            // A declined login is dropped for both request types; nothing is re-sent.
            if (requestCode == ChapterListView.REQUEST_TYPE_GET_CHAPTER_LIST) {
                return;
            }
        }
    }
}
