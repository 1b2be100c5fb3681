/*
 * Click handler that starts login through the static picture instance, with the screen's
 * shareAction as the login callback.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

class RegisterClickListener implements View.OnClickListener {
  final MnPaperPicture picture;

  public RegisterClickListener(MnPaperPicture picture) {
    this.picture = picture;
  }

  @Override
  public void onClick(View v) {
    LoginHelper.startLogin(MnPaperPicture.getInstance(), picture.shareAction);
  }
}
