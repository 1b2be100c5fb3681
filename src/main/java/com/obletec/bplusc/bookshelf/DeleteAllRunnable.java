/*
 * Background job for the multi-item delete. It runs updateItem on each item with the same checkbox
 * value, then calls notifyFinished so the progress dialog closes on the handler's thread.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

class DeleteAllRunnable implements Runnable {

    final BookshelfDeleteHelper owner;

    final List<ShelfItem> list;
    final boolean checked;

    DeleteAllRunnable(BookshelfDeleteHelper owner, List<ShelfItem> list, boolean checked) {
        this.owner = owner;
        this.list = list;
        this.checked = checked;
    }

    @Override
    public void run() {
        int _len = list.size();
        for (int i = 0; i < _len; i++) {
            ShelfItem item = list.get(i);
            owner.updateItem(item, checked);
        }
        owner.notifyFinished();
    }
}
