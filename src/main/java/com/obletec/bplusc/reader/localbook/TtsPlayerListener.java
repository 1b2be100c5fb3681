/*
 * Reacts to speech player events for the reader. When an utterance ends, it clears the highlight
 * and then speaks the next text, reports the chapter end, or handles an error by voice source.
 * Online errors may switch to local voice or show the network state, while local errors check the
 * licence or report the code. Progress events move the on-page highlight to the text being spoken.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.res.Resources;
import android.widget.Toast;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.app.LoadingDialog;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.beldetix.client.R;

/**
 * Listener for tts status change
 *
 */
class TtsPlayerListener implements SynthesizerPlayerListener {
    final LocalBookReader reader;

    TtsPlayerListener(LocalBookReader localBookReader) {
        reader = localBookReader;
    }

    /**
     * 缓冲进度
     * @see com.iflytek.speech.SynthesizerPlayerListener#onBufferPercent(int, int, int, java.lang.String)
     */
    @Override
    public void onBufferPercent(int percentBuffered, int beginPos, int endPos,
            String info) {
    }

    /**
     * 播放结束
     * @see com.iflytek.speech.SynthesizerPlayerListener#onEnd(com.iflytek.speech.SpeechError)
     */
    @Override
    public void onEnd(SpeechError error) {
        // Every end event first clears the highlight and sets the panel to not playing, before the
        // outcome is decided.
        reader.contentView.clearTtsHighlight();
        if (reader.ttsMorePanel != null)
            reader.ttsMorePanel.updatePlayState(false, false, reader.ttsPlaying);
        // 播放结束,默认显示播放状态
        TtsNotificationManager.getInstance(LocalBookReader.instance).showPlayState();
        // A false ttsPlaying means the user stopped playback, so the end is not followed by more
        // speech.
        if (!reader.ttsPlaying) { //  停止状态
            AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
        } else if (error == null) {
            AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");
            reader.ttsRetryCount = 0;

            // At the chapter end only a toast appears, and speech does not continue.
            if (reader.chapterLoader != null && reader.chapterLoader.isAtChapterEnd()) {
                reader.showToast(reader.getString(R.string.bookreader_reach_end));
            } else {
                reader.speakText(reader.getTtsText(false, false));
                reader.appendTtsBuffer();
            }

        } else if (reader.onlineVoice) {
            AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), onlineVoice, error=" + error.getErrorCode() + ", " + error.getErrorDesc());
            // Two specific online error codes switch to local voice, but only when the local TTS
            // plugin is installed. Every other online error goes through the loading dialog path.
            if ((error.getErrorCode() == 10204 || error.getErrorCode() == 10202) && PluginUtils.isTtsInstalled()) {
                Toast.makeText(reader, R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show();
                reader.setOnlineVoice(false);
            } else {
                try {
                    reader.dialogHelper = new LoadingDialog(
                            LocalBookReader.instance, false, false);
                    // With a network, the dialog shows its available state and the error code is
                    // sent on. Without one, only the dialog's no-network state is shown.
                    if (NetworkManager.getInstance(LocalBookReader.instance).isNetworkAvailable()) {
                        reader.dialogHelper.onNetworkAvailable();
                        reader.sendTtsError(error.getErrorCode());
                    } else {
                        reader.dialogHelper.onNetworkUnavailable();
                    }
                } catch (Resources.NotFoundException reason) {
                    reason.printStackTrace();
                }
            }
        } else {
            // Local播放时出错
            AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), localVoice, error=" + error.getErrorCode() + ", " + error.getErrorDesc());
            // One local error code triggers a licence check, and every other code is passed to
            // sendTtsError.
            if (error != null && error.getErrorCode() == 11202) {
                reader.checkTtsLicence();
            } else {
                reader.sendTtsError(error.getErrorCode());
            }
        }
    }

    /**
     * 开始播放
     * @see com.iflytek.speech.SynthesizerPlayerListener#onPlayBegin()
     */
    @Override
    public void onPlayBegin() {
        reader.contentView.clearTtsHighlight();
    }

    /**
     * 播放暂停
     * @see com.iflytek.speech.SynthesizerPlayerListener#onPlayPaused()
     */
    @Override
    public void onPlayPaused() {
        reader.contentView.clearTtsHighlight();
        if (reader.ttsMorePanel != null)
            reader.ttsMorePanel.updatePlayState(false, false, reader.ttsPlaying);
    }

    /**
     * 播放进度
     * @see com.iflytek.speech.SynthesizerPlayerListener#onPlayPercent(float,
     * int, int)
     */
    @Override
    public void onPlayPercent(float percent, int beginPos, int endPos) {
        try {
            // ttsSpeaking is cleared at the first progress event, so the panel is set to playing
            // only once after ttsSpeaking is set.
            if (reader.ttsMorePanel != null && reader.ttsSpeaking) {
                reader.ttsSpeaking = false;
                reader.ttsMorePanel.updatePlayState(true, reader.ttsSpeaking, reader.ttsPlaying);
            }

            if (reader.ttsTextProvider != null) {
                // The text provider maps the spoken range and percentage to a text position in the
                // current chapter.
                int pos = reader.ttsTextProvider.findHighlightPosition(reader.currentChapter, percent, beginPos, endPos, BookReader.ttsHighlightWord);
                // Word highlighting follows every progress event, using the player's begin and end
                // positions. Sentence highlighting moves only when the position changes or
                // autoPlay forces it. For example, pos 40 with begin 10 and end 25 highlights 40
                // to 55.
                if (BookReader.ttsHighlightWord) {
                    reader.contentView.highlightTtsText(pos, beginPos, endPos, BookReader.ttsHighlightWord);
                } else if (reader.ttsIndex != pos || reader.autoPlay) {
                    reader.ttsIndex = pos;
                    reader.contentView.highlightTtsText(pos, pos, endPos - beginPos + pos, BookReader.ttsHighlightWord);
                    if (reader.autoPlay) {
                        // autoPlay forces a single highlight and is then cleared.
                        reader.autoPlay = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放恢复
     * @see com.iflytek.speech.SynthesizerPlayerListener#onPlayResumed()
     */
    @Override
    public void onPlayResumed() {
        // 不显示播放状态
    }
}
