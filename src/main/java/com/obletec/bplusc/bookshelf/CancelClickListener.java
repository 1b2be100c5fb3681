/*
 * Close handler for BookDetailDialog that only dismisses the dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final BookDetailDialog dialog;

    CancelClickListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
