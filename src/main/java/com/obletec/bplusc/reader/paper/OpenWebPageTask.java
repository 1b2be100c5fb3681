/*
 * Login-gated action that launches SimpleWebPage with a "URL" extra, which PaperUtils derives from
 * the callback's comment IDs. The intent uses the static reader instance as its context but is
 * started through this task's reader.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Intent;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.web.SimpleWebPage;

class OpenWebPageTask extends LoginAction
{
  final MnPaperReader reader;
  OpenWebPageTask(MnPaperReader reader) {
    this.reader = reader;
  }

  /**
   * Opens the comments page built from requestCallback's comment IDs. Nothing happens without requestCallback.
   */
  public void execute() {
    if (this.reader.requestCallback != null) {
      Intent intent = new Intent(MnPaperReader.instance, SimpleWebPage.class);
      String str = this.reader.requestCallback.getCommentIds();
      str = PaperUtils.buildCommentsUrl(str);
      intent.putExtra("URL", str);
      reader.startActivity(intent);
    }
  }
}
