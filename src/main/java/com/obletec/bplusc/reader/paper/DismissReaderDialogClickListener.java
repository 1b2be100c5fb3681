package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissReaderDialogClickListener implements View.OnClickListener
{
  final ReaderDialog dialog;
  final MnPaperReader reader;
  DismissReaderDialogClickListener(MnPaperReader paramMnPaperReader,
                                   ReaderDialog paramReaderDialog) {
    this.reader = paramMnPaperReader;
    dialog = paramReaderDialog;
  }

  /**
   * Closes the dialog it was built with; the click does nothing else.
   */
  public void onClick(View paramView) {
    dialog.dismiss();
  }
}
