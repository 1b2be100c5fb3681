/*
 * Handles the negative button of the no-network TTS dialog. It sets ttsPlaying on the controller's
 * reader, switches the notification to its play state and closes the dialog without retrying.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.ui.ReaderDialog;

// 点击取消的事件

class TtsCancelClickListener2 implements View.OnClickListener {
    final TtsControlListener controller;
    final ReaderDialog dialog;

    TtsCancelClickListener2(TtsControlListener controller, ReaderDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        controller.reader.ttsPlaying = true;
        TtsNotificationManager.getInstance(LocalBookReader.instance).showPlayState();
        dialog.dismiss();
    }
}
