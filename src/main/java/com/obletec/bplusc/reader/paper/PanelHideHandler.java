package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;

class PanelHideHandler extends Handler
{
  final MnPaperReader reader;
  PanelHideHandler(MnPaperReader paramMnPaperReader) {
    this.reader = paramMnPaperReader;
  }

  /**
   * Dismisses whichever loading dialogs are showing. Sending it when neither is showing does
   * nothing.
   */
  public void handleMessage(Message paramMessage) {
    if ((this.reader.loadingDialog != null) && (this.reader.loadingDialog.isDisplaying()))
      this.reader.loadingDialog.dismissLoading();
    if ((this.reader.refreshLoadingDialog != null) && (this.reader.refreshLoadingDialog.isDisplaying()))
      this.reader.refreshLoadingDialog.dismissLoading();
  }
}
