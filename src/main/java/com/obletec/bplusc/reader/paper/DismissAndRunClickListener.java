package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

import java.util.HashMap;

class DismissAndRunClickListener implements View.OnClickListener
{
  final ReaderDialog dialog;
  final HashMap extras;
  final MnPaperReader reader;
  DismissAndRunClickListener(MnPaperReader paramMnPaperReader,
                             ReaderDialog paramReaderDialog, HashMap paramHashMap) {
    this.reader = paramMnPaperReader;
    this.dialog = paramReaderDialog;
    this.extras = paramHashMap;
  }

  /**
   * The dialog is dismissed first, then the video starts with the extras map fixed at
   * construction.
   */
  public void onClick(View paramView) {
    this.dialog.dismiss();
    this.reader.startVideoPlayer(MnPaperReader.instance, this.extras);
  }
}
