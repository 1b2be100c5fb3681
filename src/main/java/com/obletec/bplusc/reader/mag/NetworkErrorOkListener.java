package com.obletec.bplusc.reader.mag;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Closes the "no network" notice shown instead of a video.
 */
class NetworkErrorOkListener implements View.OnClickListener {
    final ReaderDialog dialog;

    NetworkErrorOkListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
