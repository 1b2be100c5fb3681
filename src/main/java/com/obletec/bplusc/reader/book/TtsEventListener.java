/*
 * Handles the read-aloud panel buttons and voice changes. Mode buttons log a tracking event and
 * switch between online and local TTS; the play button shows a retry dialog when online TTS has no
 * connection, or else toggles the player by its state; finish stops playback and closes the tools
 * bar; more shows the extra panel. After every button the voice settings are saved and the extra
 * panel refreshed.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.iflytek.record.PcmPlayer;
import com.beldetix.client.R;

/**
 * 语音朗读菜单回调，主要实现在线切换，本地切换，朗读按钮，更多朗读配置按钮，关闭按钮，播放暂停切换等的响应事件
 */
class TtsEventListener implements TtsItemActionListener {
  final BookReader reader;

  TtsEventListener(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onItemSelect(ReaderButton button) {
    switch (button) { // 在线切换，本地切换，朗读按钮，更多朗读配置按钮
      case TTS_ONLINE:
        reader.startTrackOnEvent("book_readA_onliRead", "");
        reader.switchTtsMode(true);
        break;
      case TTS_LOCAL:
        reader.startTrackOnEvent("book_readA_offlRead", "");
        reader.switchTtsMode(false);
        break;
      case TTSPLAYBUTTON:
        // Online TTS without a connection shows the play state and a dialog whose retry and cancel
        // buttons get this listener and the dialog; the break skips the player toggle but not the
        // settings save.
        if (reader.isTtsOnline
            && !NetworkManager
                .getInstance(reader.context)
                .isConnected()) {
          TtsNotificationManager
              .getInstance(reader.context)
              .showPlayState();
          TtsDisconnectDialog dialog = new TtsDisconnectDialog(
              reader);
          ReaderDialog readerDialog = new ReaderDialog(
              reader, 0,
              2);
          readerDialog
              .setCustomView(dialog)
              .setPositiveButton(R.string.button_retry,
                  new RetryClickListener(this, readerDialog))
              .setNegativeButton(R.string.button_cancel,
                  new CancelClickListener(this, readerDialog));

          readerDialog.setCancelable(true);
          readerDialog.show();
          break;
        }
        // The toggle acts only once the audio focus is granted; BUFFERING is handled like
        // PLAYING.
        if (reader.ttsPlayer != null
            && (reader.requestAudioFocus())) {
          PcmPlayer.PLAY_STATE state = reader.ttsPlayer.getState();
          // Pausing keeps ttsPlaying true but sets mTtsEnded, and the panel button and
          // notification are set to paused.
          if (state == PcmPlayer.PLAY_STATE.PLAYING
              || state == PcmPlayer.PLAY_STATE.BUFFERING) {
            reader.ttsPlayer.pause();
            reader.ttsPlaying = true;
            reader.mTtsEnded = true;
            if (reader.ttsMoreView != null) {
              reader.ttsMoreView.updatePlayButton(false,
                  false, reader.ttsPlaying);
            }
            TtsNotificationManager
                .getInstance(reader.context)
                .showPlayState();
          } else if (state == PcmPlayer.PLAY_STATE.STOPED) {
            reader.stopPlayback();
            reader.startTtsPlayback();
            TtsNotificationManager
                .getInstance(reader.context).show();
          } else if (state == PcmPlayer.PLAY_STATE.PAUSED) {
            reader.ttsPlayer.resume();
            reader.ttsPlaying = true;
            reader.mTtsEnded = false;
            if (reader.ttsMoreView != null) {
              reader.ttsMoreView.updatePlayButton(true,
                  false, reader.ttsPlaying);
            }
            TtsNotificationManager.getInstance(
                reader.context).show();
          }
        }
        break;
      // The panel item is updated only while the tools bar popup is showing, and the bar is then
      // hidden if visible.
      case TTSFINISHBUTTON:
        reader.stopPlayback();
        if (reader.toolsBar != null
            && (reader.toolsBar.popupWindow != null)
            && reader.toolsBar.popupWindow.isShowing()) {
          reader.toolsBar.updateItem(
              reader.ttsMoreView,
              ReaderButton.TTSFINISHBUTTON);
        }

        if (reader.toolsBar != null
            && !reader.toolsBar.isHidden()) {
          reader.toolsBar.hide();
        }
        break;
      case TTSMOREBUTTON:
        if (reader.ttsMoreView != null) {
          reader.ttsMoreView.show();
        }
        break;
      default:
        break;
    }
    reader.saveVoiceSettings();
    if (reader.ttsMoreView != null) {
      reader.ttsMoreView.refresh();
    }
  }

  @Override
  public void onItemChange(ReaderButton button) {
    reader.switchVoice(button);
    reader.saveVoiceSettings();
  }
}
