/*
 * Handles the retry button of the no-network TTS dialog. When the active network is connected, it
 * sets ttsPlaying, resumes playback and closes the dialog.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Listener to retry online voice during network abnormal action
 */
class TtsRetryClickListener implements View.OnClickListener {
    final TtsControlListener controller;
    final ReaderDialog dialog;

    TtsRetryClickListener(TtsControlListener controller, ReaderDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ConnectivityManager manager = (ConnectivityManager) controller.reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Without a connection the click does nothing, and the dialog stays open for another try.
        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            controller.reader.ttsPlaying = true;
            controller.reader.resumePlayback();
            dialog.dismiss();
        }
    }
}
