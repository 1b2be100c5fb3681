/*
 * Click listener that dismisses a reader dialog, then starts the reader's video player with the
 * extras map captured at construction, passing the reader's static instance as the context.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

import java.util.HashMap;

class DismissAndRunClickListener implements View.OnClickListener
{
  final ReaderDialog dialog;
  final HashMap extras;
  final MnPaperReader reader;
  DismissAndRunClickListener(MnPaperReader reader,
                             ReaderDialog dialog, HashMap extras) {
    this.reader = reader;
    this.dialog = dialog;
    this.extras = extras;
  }

  public void onClick(View view) {
    this.dialog.dismiss();
    this.reader.startVideoPlayer(MnPaperReader.instance, this.extras);
  }
}
