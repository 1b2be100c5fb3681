/*
 * Login callback that, when executed, loads bookmarks with a true flag and then broadcasts the
 * order number.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;

/** 登陆回调执行任务。 */
class LoginExecuteTask extends LoginCallback2 {
  final BookReader reader;

  LoginExecuteTask(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void execute() {
    reader.loadBookmarks(true);
    reader.sendOrderNumBroadcast();
  }
}
