/*
 * When the network prompt is cancelled, marks the network error as already shown and stops
 * playback on the owning reader.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/** 网络提示框被取消时停止朗读 */
class ConnectDialogCancelListener implements DialogInterface.OnCancelListener {
  final BookReader reader;

  ConnectDialogCancelListener(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    this.reader.mHasShownNetworkError = true;
    this.reader.stopPlayback();
  }
}
