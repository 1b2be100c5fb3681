/*
 * Cancel listener for the progress dialog that finishes the picture activity, so cancelling the
 * load closes the screen.
 */
package com.obletec.bplusc.reader.paper.pic;

import com.obletec.bplusc.view.CancelListener;

class PictureActivityCloser implements CancelListener {
  final MnPaperPicture picture;

  PictureActivityCloser(MnPaperPicture picture) {
    this.picture = picture;
  }

  public void cancel() {
    picture.finish();
  }
}
