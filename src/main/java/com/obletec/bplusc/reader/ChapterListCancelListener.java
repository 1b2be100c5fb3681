/*
 * Runs when a chapter-list load is cancelled: it hides the loading indicator, and closes the
 * screen if this was the first load, otherwise it drops the pending page and shows the previous
 * one again.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.view.CancelListener;

class ChapterListCancelListener implements CancelListener {
    final BookChapterList chapterList;

    ChapterListCancelListener(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void cancel() {
        chapterList.setLoadingVisible(false);
        if (chapterList.firstLoad) {// 第一次请求取消，直接返回
            chapterList.finish();
        } else {// 如果不是第一次请求取消，就取消本次的加载，回退原页面显示
            chapterList.needUpdate = false;
            // lastPage holds the page shown before the request, so the page index range is rebuilt
            // around it.
            chapterList.currentPage = chapterList.lastPage;
            chapterList.pageIndexView.setPageRange(chapterList.startIndex,
                    BookChapterList.PAGE_SIZE, chapterList.currentPage);
            chapterList.updatePageIndex();
        }
    }
}
