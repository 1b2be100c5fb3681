package com.obletec.bplusc.reader.paper;

import android.content.Intent;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.web.ShareWebPage;

class ShareLaunchTask extends LoginAction
{
  final MnPaperReader reader;
  ShareLaunchTask(MnPaperReader reader) {
    this.reader = reader;
  }

  /**
   * Nothing happens without requestCallback. "URL" always receives the page URL. Share URL, picture,
   * source and comment IDs are added only when non-empty, so a receiver can tell absent values
   * from empty ones.
   */
  public void execute() {
    if (reader.requestCallback != null) {
      Intent intent = new Intent(MnPaperReader.instance, ShareWebPage.class);
      String str = this.reader.requestCallback.getPageUrl();
      intent.putExtra("URL", str);
      // str now holds the share URL instead of the page URL.
      str = this.reader.requestCallback.getUrl();
      String bookCoverUrl = this.reader.requestCallback.getPicUrl();
      String shareSr = this.reader.requestCallback.getShareSr();
      String commentsIds = this.reader.requestCallback.getCommentIds();

      if ((str != null) && (str.length() > 0))
      {
        intent.putExtra("SHARE_CONTENT_SHARE_URL", str);
      }

      if ((bookCoverUrl != null) && (bookCoverUrl.length() > 0))
      {
        intent.putExtra("SHARE_CONTENT_PIC_URL", bookCoverUrl);
      }

      if ((shareSr != null) && (shareSr.length() > 0))
      {
        intent.putExtra("SHARE_CONTENT_SR", shareSr);
      }

      if ((commentsIds != null) && (commentsIds.length() > 0))
      {
        intent.putExtra("SET_COMMENT_IDS", commentsIds);
      }
      reader.startActivity(intent);
    }
  }
}
