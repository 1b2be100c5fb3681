/*
 * Click handler that starts login through the static picture instance and gives it the screen's
 * readAction as the login callback.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

class LoginClickListener implements View.OnClickListener {
  
  final MnPaperPicture picture;

  public LoginClickListener(MnPaperPicture picture) {
    this.picture = picture;
  }

  @Override
  public void onClick(View v) {
    LoginHelper.startLogin(MnPaperPicture.getInstance(), picture.readAction);
  }
}
