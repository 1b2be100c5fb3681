package com.obletec.bplusc.reader.mag;

import android.view.View;

/**
 * The exit prompt's close button: the prompt goes away and reading goes on.
 */
class ExitDialogCloseListener implements View.OnClickListener {
    final MagazineReader reader;

    ExitDialogCloseListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.exitDialog.dismiss();
    }
}
