/*
 * Bookshelf callback that ignores both type and book change events; neither method reads the held
 * FascicleList.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.bookshelf.BookshelfCallback;

/**
 * Bookshelf监听器，不做任何处理
 */
class BookshelfEmptyListener implements BookshelfCallback {

    final FascicleList fascicleList;

    BookshelfEmptyListener(FascicleList fascicleList) {
        this.fascicleList = fascicleList;
    }

    @Override
    public void onTypeChanged(int type) {
    }

    @Override
    public void onBookChanged(int bookId) {
        // DO NOTHING
    }

}
