/*
 * Delete handler: logs a tracking event, dismisses the details dialog, then starts the delete
 * confirmation through BookshelfDeleteHelper.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final BookDetailDialog dialog;

    DeleteClickListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.logEvent("bs_longPC_delete", "");
        dialog.dismiss();
        dialog.startDelete();
    }
}
