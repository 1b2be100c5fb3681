/*
 * On a click, closes the reader's exit dialog first and then reopens the first chapter.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/** 关闭退出提示框并重新打开第一章 */
class DialogDismissClickListener2 implements View.OnClickListener {
  final BookReader reader;

  DialogDismissClickListener2(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onClick(View v) {
    reader.exitDialog.dismiss();
    reader.reopenFirstChapter();
  }
}
