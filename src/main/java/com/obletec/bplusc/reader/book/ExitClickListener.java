/*
 * On a click, hides the exit dialog rather than dismissing it, then finishes the reader.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** 退出阅读 */
class ExitClickListener implements View.OnClickListener {
  final BookReader reader;

  ExitClickListener(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onClick(View v) {
    reader.exitDialog.hide();
    reader.finish();
  }
}
