/*
 * On a click, marks the network error as shown, dismisses the reader's connect dialog, then stops
 * playback.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** 关闭网络确认重连提示框 */
class DismissCancelListener implements View.OnClickListener {
  final BookReader reader;

  DismissCancelListener(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onClick(View v) {
    reader.mHasShownNetworkError = true;
    reader.connectDialog.dismiss();
    reader.stopPlayback();
  }
}
