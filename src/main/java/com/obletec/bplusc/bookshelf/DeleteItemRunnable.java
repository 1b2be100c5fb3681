/*
 * Worker-thread job for one item: runs updateItem, then notifyFinished, so the progress dialog
 * closes only after the database work ends.
 */
package com.obletec.bplusc.bookshelf;

class DeleteItemRunnable implements Runnable {
    final BookshelfDeleteHelper owner;

    final ShelfItem item;
    final boolean checked;

    DeleteItemRunnable(BookshelfDeleteHelper owner, ShelfItem item, boolean checked) {
        this.owner = owner;
        this.item = item;
        this.checked = checked;
    }

    @Override
    public void run() {
        owner.updateItem(item, checked);
        owner.notifyFinished();
    }
}
