/*
 * Handler that, whatever message arrives, closes the reader's progress and waiting dialogs if they
 * exist and are showing. The null and isDisplaying checks let it run at any time.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;

class PanelHideHandler extends Handler
{
  final MnPaperReader reader;
  PanelHideHandler(MnPaperReader reader) {
    this.reader = reader;
  }

  public void handleMessage(Message msg) {
    if ((this.reader.progressDialog != null) && (this.reader.progressDialog.isDisplaying()))
      this.reader.progressDialog.dismissLoading();
    if ((this.reader.waitingDialog != null) && (this.reader.waitingDialog.isDisplaying()))
      this.reader.waitingDialog.dismissLoading();
  }
}
