/*
 * Handles the notification's play and pause actions, each forwarded as a play-button press to the
 * reader's TTS panel listener. Both share lastClickTime as a 300 ms debounce, and both do nothing
 * without TTS settings.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TtsActionListener;

import java.util.Date;

/**
 * 通知栏语音播放按钮点击事件
 */
class TtsPlayToggleListener implements TtsActionListener {
  final BookReader reader;

  TtsPlayToggleListener(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onPlay() {
    if (reader.mTtsSettings == null) {
      return;
    }
    // Play goes ahead only once audio focus is granted; pause needs no focus.
    if (reader.requestAudioFocus()) {
      long currTime = reader.lastClickTime;
      reader.lastClickTime = new Date().getTime();
      // Example: clicks at 1000 and 1250 ms differ by 250, so the second is dropped, yet 1250
      // still becomes lastClickTime.
      if (reader.lastClickTime - currTime > 300) {
        reader.mTtsPanelListener
            .onItemSelect(ReaderButton.TTSPLAYBUTTON);
      }
    }
  }

  @Override
  public void onPause() { // 防止通知来暂停是触发两次，这里切换暂停和播放是有300毫秒的间隔时间
    if (reader.mTtsSettings == null) {
      return;
    }
    long currTime = reader.lastClickTime;
    reader.lastClickTime = new Date().getTime();
    if (reader.lastClickTime - currTime > 300) {
      reader.mTtsPanelListener
          .onItemSelect(ReaderButton.TTSPLAYBUTTON);
    }
  }
}
