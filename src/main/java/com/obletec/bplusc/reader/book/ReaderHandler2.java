/*
 * Handles reader messages by their what code: 1 counts read-aloud errors, 2 destroys the TTS
 * player and 3 hides the tools bar; any other code is ignored.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ReaderButton;

/** 阅读器消息处理 */
class ReaderHandler2 extends Handler {
  final BookReader reader;

  ReaderHandler2(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1: // 朗读出错，重试超过 5 次后停止
        if (reader.ttsPlaying) {
          int errorCode = msg.getData().getInt(
              "errorCode");
          // An error code of -1 is not counted. Errors one to five each call pauseReading; the
          // sixth resets mTtsCount to 0, closes the loading dialog and, for online TTS with the
          // local engine installed, selects local TTS.
          if (errorCode != -1) {
            reader.mTtsCount++;
            if (reader.mTtsCount > 5) {
              reader.mTtsCount = 0;
              if (reader.ttsLoadingDialog != null) {
                reader.ttsLoadingDialog.dismiss();
              }

              if (reader.isTtsOnline
                  && PluginUtils
                      .isTtsInstalled()) {
                reader.mTtsPanelListener
                    .onItemSelect(ReaderButton.TTS_LOCAL);
              }
            } else {
              reader.pauseReading();
            }
          }
        }
        break;
      case 2: // 销毁播放器
        if (reader.ttsPlayer != null) {
          // The player is set to null after destroy, so a repeated message finds null and does
          // nothing.
          reader.ttsPlayer.destory(1000);
          reader.ttsPlayer = null;
        }
        break;
      case 3: // 隐藏设置弹框
        if (reader.toolsBar != null
            && !reader.toolsBar.isHidden()) {
          reader.toolsBar.hide();
        }
        break;
    }
  }
}
