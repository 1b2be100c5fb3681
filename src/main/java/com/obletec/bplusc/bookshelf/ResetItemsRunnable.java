/*
 * Worker-thread job for deleteItems: blanks each item's chapterTag, syncs it through
 * BookshelfManager, then calls notifyFinished so the progress dialog closes.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

class ResetItemsRunnable implements Runnable {

    final BookshelfDeleteHelper owner;

    final List<ShelfItem> items;

    ResetItemsRunnable(BookshelfDeleteHelper owner, List<ShelfItem> lists) {
        this.owner = owner;
        this.items = lists;
    }

    @Override
    public void run() {
        for (ShelfItem item : items) {
            item.book.chapterTag = "";
            BookshelfManager.getInstance(owner.context).syncItem(item);
        }
        owner.notifyFinished();
    }
}
