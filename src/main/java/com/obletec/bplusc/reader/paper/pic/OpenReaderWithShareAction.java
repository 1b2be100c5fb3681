/*
 * Login callback that opens the reader on the page currently shown in the picture web view and
 * passes the share URLs as extras.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.PaperUtils;

class OpenReaderWithShareAction extends LoginCallback2 {

  final MnPaperPicture picture;

  public OpenReaderWithShareAction(MnPaperPicture picture) {
    this.picture = picture;
  }

  @Override
  public void execute() {
    Intent intent = new Intent(MnPaperPicture.getInstance(), MnPaperReader.class);
    AppLogger.debug(picture.tag, "mWebView.getUrl()= " + picture.webView.getUrl());
    // The URL is read at execute time, so it reflects any navigation since this callback was
    // created.
    intent.putExtra("URL", PaperUtils.formatUrl(picture.webView.getUrl()));
    // Null or empty share values are left out of the intent.
    if (picture.shareUrl != null && picture.shareUrl.length() > 0) {
      intent.putExtra("SHARE_CONTENT_SHARE_URL", picture.shareUrl);
    }
    if (picture.sharePicUrl != null && picture.sharePicUrl.length() > 0) {
      intent.putExtra("SHARE_CONTENT_PIC_URL", picture.sharePicUrl);
    }
    picture.startActivity(intent);
  }
}
