/*
 * Confirm action for a single-item delete. It reads the checkbox when the user confirms, not when
 * the dialog was built, and passes that value to deleteItem.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.MaskingCheckBox;

class DeleteConfirmRunnable implements Runnable {

    final BookshelfDeleteHelper owner;

    final ShelfItem item;
    final MaskingCheckBox checkBox;

    DeleteConfirmRunnable(BookshelfDeleteHelper owner, ShelfItem item, MaskingCheckBox checkBox) {
        this.owner = owner;
        this.item = item;
        this.checkBox = checkBox;
    }

    @Override
    public void run() {
        owner.deleteItem(item, checkBox.isChecked());
    }
}
