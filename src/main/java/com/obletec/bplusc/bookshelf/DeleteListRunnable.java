/*
 * Confirm action for a multi-item delete: reads the checkbox state at confirm time and hands the
 * list to deleteList, which starts the worker thread.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.CheckBox;

import java.util.List;

class DeleteListRunnable implements Runnable {

    final BookshelfDeleteHelper owner;

    final List<ShelfItem> list;
    final CheckBox checkBox;

    DeleteListRunnable(BookshelfDeleteHelper owner, List<ShelfItem> list, CheckBox checkBox) {
        this.owner = owner;
        this.list = list;
        this.checkBox = checkBox;
    }

    @Override
    public void run() {
        owner.deleteList(list, checkBox.isChecked());
    }
}
