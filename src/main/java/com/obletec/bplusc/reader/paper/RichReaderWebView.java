/*
 * JSWebView for the rich reader that hands each refresh request to the reader's reload instead of
 * reloading the view itself.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;

import com.obletec.bplusc.web.JSWebView;

class RichReaderWebView extends JSWebView
{
  final MnPaperRichReader reader;
  RichReaderWebView(MnPaperRichReader reader, Context context) {
    super(context);
    this.reader = reader;
  }

  protected void refreshView() {
    this.reader.reload();
  }
}
