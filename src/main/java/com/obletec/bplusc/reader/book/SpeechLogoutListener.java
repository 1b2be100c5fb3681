/*
 * Speech listener that ignores events and data; when the session ends it logs any error message
 * and logs out the shared speech user if that user is still logged in.
 */
package com.obletec.bplusc.reader.book;

import android.os.Bundle;

import com.obletec.bplusc.logging.AppLogger;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;

/** 结束时若语音服务已登录则登出 */
final class SpeechLogoutListener implements SpeechListener {

  @Override
  public void onEvent(int eventType, Bundle params) {
  }

  @Override
  public void onData(byte[] data) {
  }

  @Override
  public void onEnd(SpeechError error) {
    if (error != null) {
      AppLogger.info("BookReader",
          "SpeechError:" + error.getMessage());
    }

    // The login state is checked first, so logout is called only for a logged-in user.
    if (SpeechUser.getUser().getLoginState() == SpeechUser.Login_State.Logined) {
      AppLogger.info("BookReader",
          "SpeechListener.onEnd | is Logined");
      SpeechUser.getUser().logout();
    }
  }
}
