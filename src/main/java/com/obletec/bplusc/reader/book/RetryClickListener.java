/*
 * Retry button of the offline read-aloud dialog: it reads the active network and, only when
 * connected, sets the playing flag, calls pauseReading and closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** 网络超时播放点击重试的的按钮监听 */
class RetryClickListener implements View.OnClickListener {
  final TtsEventListener listener;
  final ReaderDialog readerDialog;

  RetryClickListener(TtsEventListener listener, ReaderDialog readerDialog) {
    this.listener = listener;
    this.readerDialog = readerDialog;
  }

  @Override
  public void onClick(View v) {
    ConnectivityManager connectivityManager = (ConnectivityManager) listener.reader.context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // With no connection the click does nothing and the dialog stays open for another retry.
    if (networkInfo != null
        && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
      listener.reader.ttsPlaying = true;
      listener.reader.pauseReading();
      readerDialog.dismiss();
    }
  }
}
