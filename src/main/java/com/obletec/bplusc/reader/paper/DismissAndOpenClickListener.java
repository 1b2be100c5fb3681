/*
 * Click listener that closes a reader dialog and then asks the reader to open the stream for the
 * stored book ID with the stored context. Dismissal comes first, so the dialog is gone before the
 * stream is opened.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissAndOpenClickListener implements View.OnClickListener
{
  final Context context;
  final ReaderDialog dialog;
  final String bookId;
  final MnPaperReader reader;
  DismissAndOpenClickListener(MnPaperReader reader,
                              ReaderDialog dialog, Context context, String bookId) {
    this.reader = reader;
    this.dialog = dialog;
    this.context = context;
    this.bookId = bookId;
  }

  public void onClick(View view) {
    this.dialog.dismiss();
    this.reader.openStreamUrl(this.context, this.bookId);
  }
}
