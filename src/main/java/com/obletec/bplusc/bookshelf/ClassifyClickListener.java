/*
 * Classify handler: logs a tracking event, opens the folder dialog through showClassifyDialog,
 * then dismisses the details dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class ClassifyClickListener implements View.OnClickListener {

    final BookDetailDialog dialog;

    ClassifyClickListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.logEvent("bs_longPC_classTo", "");
        dialog.showClassifyDialog();
        dialog.dismiss();
    }
}
