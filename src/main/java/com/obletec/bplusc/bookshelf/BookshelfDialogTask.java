/*
 * Runs as a login callback by opening a cancelable cloud sync dialog on the shelf's context, with
 * the dialog's results going to the shelf's update handler.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback2;

class BookshelfDialogTask extends LoginCallback2 {
    final LocalBookShelf shelf;

    BookshelfDialogTask(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void execute() {
        CloudSyncDialog renewDialog = new CloudSyncDialog(shelf.context);
        renewDialog.setHandler(shelf.updateHandler);
        renewDialog.setCancelable(true);
        renewDialog.show();
    }
}
