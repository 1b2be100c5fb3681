/*
 * Receives speech synthesizer callbacks and mirrors them into the shared state and play controls
 * of the MnPaperReader passed in. When a segment ends without error while still playing, it queues
 * the next text block. For an online error it picks a fallback by error code: switch to the local
 * voice, restart the online source, or show a loading dialog and report the code. For a local
 * error it opens TTS management for one code and reports the others. Progress callbacks refresh
 * the title, clear the started flag once, and store the current content offset in pendingSegment.
 */
package com.obletec.bplusc.reader.paper;

import android.content.res.Resources;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.app.LoadingDialog;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.beldetix.client.R;

class PaperReaderTtsListener implements SynthesizerPlayerListener {

  final MnPaperReader reader;

  PaperReaderTtsListener(MnPaperReader reader) {
    this.reader = reader;
  }

  public void onEnd(SpeechError errCode) {
    // Resetting to -1 makes the next progress callback store its offset as new, unless
    // computeOffset itself returns -1.
    reader.pendingSegment = -1;
    AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), entered");

    reader.ttsTextEmpty = false;
    reader.ttsMoreView.updatePlayState(false, false, reader.ttsPlaying);
    if (!reader.ttsPlaying) {
      AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
    } else if (errCode == null) {
      AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");
      reader.pendingIndex = 0;
      reader.playTtsText(reader.ttsContentManager.getNextBlockText(null));
      reader.appendNextBlock();
    } else if (reader.ttsOnline) {
      AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), onlineVoice, error="
          + errCode.getErrorCode() + ", " + errCode.getErrorDesc());
      // For codes 10204 or 10202 with a local engine installed, the reader falls back to the local
      // voice and shows a toast.
      if ((errCode.getErrorCode() == 10204 || errCode.getErrorCode() == 10202)
          && PluginUtils.isTtsInstalled()) {
        Toast.makeText(reader, R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show(); // 切换到本地, 提示
        reader.switchTtsOnline(false);
      } else if (NetworkManager.getInstance(MnPaperReader.instance).isNetworkAvailable()
          && errCode.getErrorCode() == 10503) {
        // For code 10503 with network available, the online source is selected again in the menu
        // and restarted.
        reader.ttsMoreView.selectSource(ReaderButton.TTS_ONLINE);
        reader.switchTtsOnline(true);
      } else {

        // For any other online error, the dialog is shown and the code is reported only while the
        // network is up. Without network the dialog is hidden.
        try {
          // The dialog is created on the first such error and reused afterwards.
          if (reader.ttsLoadingDialog == null) {
            reader.ttsLoadingDialog = new LoadingDialog(MnPaperReader.instance, false, false);
          }
          if (NetworkManager.getInstance(MnPaperReader.instance).isNetworkAvailable()) {
            reader.ttsLoadingDialog.show();
            reader.sendTtsErrorMessage(errCode.getErrorCode());
          } else {
            reader.ttsLoadingDialog.hide();
          }

        } catch (android.content.res.Resources.NotFoundException nfe) {
          nfe.printStackTrace();
        }
      }
    } else {
      AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), localVoice, error="
          + errCode.getErrorCode() + ", " + errCode.getErrorDesc());
      // Code 11202 opens TTS management with true. Every other local error code is reported
      // through sendTtsErrorMessage.
      if (errCode != null && errCode.getErrorCode() == 11202) {
        reader.openTtsManagement(true);
      } else {
        reader.sendTtsErrorMessage(errCode.getErrorCode());
      }
    }
  }

  public void onPlayBegin() {
    AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onPlayBegin(), entered");
  }

  /**
   * Buffering progress is ignored.
   */
  public void onBufferPercent(int iPercent, int iBeginPos, int iEndPos, String strBuf) {}

  public void onPlayPaused() {
    AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onPlayPaused(), entered");
    reader.ttsMoreView.updatePlayState(false, false, reader.ttsPlaying);
  }

  public void onPlayPercent(float percent, int iBeginPos, int iEndPos) {
    if (reader.ttsMoreView != null) {
      reader.ttsMoreView.showSwitchText(reader.titleText);
    }
    try {
      if (reader.ttsMoreView != null) {
        // ttsStarted is cleared before the call, so only the first progress callback after a start
        // updates the play state, and it passes false as the second argument.
        if (reader.ttsStarted) {
          reader.ttsStarted = false;
          reader.ttsMoreView.updatePlayState(true, reader.ttsStarted, reader.ttsPlaying);
        }
      }
      if (reader.ttsContentManager != null) {
        int pos = reader.ttsContentManager.computeOffset(null, percent, iBeginPos, iEndPos, false);
        iEndPos = iEndPos - iBeginPos + pos;

        // pendingSegment changes when the offset moves, or once after ttsSynced was false. That
        // first call also sets ttsSynced.
        if (reader.pendingSegment != pos || !reader.ttsSynced) {
          reader.pendingSegment = pos;
          if (!reader.ttsSynced) {
            reader.ttsSynced = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onPlayResumed() {
    reader.ttsMoreView.updatePlayState(true, false, reader.ttsPlaying);
  }
}
