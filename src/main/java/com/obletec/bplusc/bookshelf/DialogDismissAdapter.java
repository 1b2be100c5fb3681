/*
 * Turns the delete helper's onFinish into the details dialog's ActionCallback.onDismiss.
 */
package com.obletec.bplusc.bookshelf;

class DialogDismissAdapter implements DismissCallback {

    final BookDetailDialog dialog;

    DialogDismissAdapter(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        dialog.callback.onDismiss();
    }
}
