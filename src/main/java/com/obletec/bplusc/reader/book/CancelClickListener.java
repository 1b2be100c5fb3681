/*
 * Handles the cancel button of the dialog shown when online read-aloud is started without a
 * connection: it sets the reader's playing flag, shows the play state in the notification and
 * closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/** 网络超时播放点击取消的的按钮监听 */
class CancelClickListener implements View.OnClickListener {
  final TtsEventListener listener;
  final ReaderDialog readerDialog;

  CancelClickListener(TtsEventListener listener,
      ReaderDialog readerDialog) {
    this.listener = listener;
    this.readerDialog = readerDialog;
  }

  @Override
  public void onClick(View v) {
    listener.reader.ttsPlaying = true;
    TtsNotificationManager.getInstance(BookReader.instance)
        .showPlayState();
    readerDialog.dismiss();
  }
}
