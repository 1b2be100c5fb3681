/*
 * A click only dismisses the dialog it was built with, so the video is neither fetched nor played.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Closes the video confirmation without playing.
 */
class VideoCancelListener implements View.OnClickListener {
    final ReaderDialog dialog;

    VideoCancelListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
