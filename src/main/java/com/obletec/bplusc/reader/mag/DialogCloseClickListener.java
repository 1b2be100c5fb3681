/*
 * Closes the reader and then dismisses readAgainDialog when the attached view is clicked.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {
    final MagazineReader reader;

    DialogCloseClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.closeReader();
        reader.readAgainDialog.dismiss();
    }
}
