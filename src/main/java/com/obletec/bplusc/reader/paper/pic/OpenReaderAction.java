/*
 * Login callback that opens the reader with the picture screen's paperUrl, formatted by
 * formatPaperUrl and passed as the URL extra.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.PaperUtils;

class OpenReaderAction extends LoginCallback2 {
  final MnPaperPicture picture;

  public OpenReaderAction(MnPaperPicture picture) {
    this.picture = picture;
  }

  @Override
  public void execute() {
    // The intent's context comes from the static instance, while startActivity runs on the stored
    // picture.
    Intent intent = new Intent(MnPaperPicture.getInstance(), MnPaperReader.class);
    intent.putExtra("URL", PaperUtils.formatPaperUrl(picture.paperUrl));
    picture.startActivity(intent);
  }
}
