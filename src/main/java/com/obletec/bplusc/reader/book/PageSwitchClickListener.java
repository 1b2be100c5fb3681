/*
 * Clears the network-error flag and dismisses the connect dialog, then flips backward when built
 * with forward true, or else pauses read-aloud.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** 取消/继续切章回调。 */
class PageSwitchClickListener implements View.OnClickListener {
  final BookReader reader;
  final boolean forward;

  PageSwitchClickListener(BookReader reader, boolean forward) {
    this.reader = reader;
    this.forward = forward;
  }

  @Override
  public void onClick(View v) {
    reader.mHasShownNetworkError = false;
    reader.connectDialog.dismiss();
    if (this.forward) {
      reader.flipBackward();
    } else {
      reader.pauseTtsPlayback();
    }

  }
}
