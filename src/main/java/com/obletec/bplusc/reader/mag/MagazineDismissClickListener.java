/*
 * Closes the reader and then dismisses finishDialog when the attached view is clicked.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

class MagazineDismissClickListener implements View.OnClickListener {
    final MagazineReader reader;

    MagazineDismissClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.closeReader();
        reader.finishDialog.dismiss();
    }
}
