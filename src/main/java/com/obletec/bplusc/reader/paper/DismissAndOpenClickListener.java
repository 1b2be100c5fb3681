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
  DismissAndOpenClickListener(MnPaperReader paramMnPaperReader,
                              ReaderDialog paramReaderDialog, Context paramContext, String paramString) {
    this.reader = paramMnPaperReader;
    this.dialog = paramReaderDialog;
    this.context = paramContext;
    this.bookId = paramString;
  }

  /**
   * Dismisses the dialog, then opens the book using the context and book ID fixed at construction.
   */
  public void onClick(View paramView) {
    this.dialog.dismiss();
    this.reader.openStreamUrl(this.context, this.bookId);
  }
}
