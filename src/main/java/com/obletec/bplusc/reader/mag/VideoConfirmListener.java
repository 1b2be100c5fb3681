/*
 * Keeps the dialog, a context and the video url until the click, then closes the dialog and passes
 * the url to the reader's static fetch-and-play method.
 */
package com.obletec.bplusc.reader.mag;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The user agreed to play the video over a mobile connection.
 */
class VideoConfirmListener implements View.OnClickListener {
    final ReaderDialog dialog;
    final Context context;
    final String url;

    VideoConfirmListener(ReaderDialog dialog, Context context, String url) {
        this.dialog = dialog;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the fetch begins, so it is already gone while the video
        // loads.
        dialog.dismiss();
        MagazineReader.fetchAndPlayVideo(context, url);
    }
}
