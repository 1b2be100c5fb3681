package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * Reading-aloud messages: 1 reports a synthesis error (after five in a row an online voice falls
 * back to the offline one when it is installed; before that playback pauses), 3 hides the tool
 * bars 15 s after reading started without a touch.
 */
class TtsHandler extends Handler {
    final LocalBookReader reader;

    TtsHandler(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (reader.ttsPlaying) {
                int errorCode = msg.getData().getInt("errorCode");
                if (errorCode != -1) {
                    reader.ttsRetryCount++;
                    if (reader.ttsRetryCount > 5) {
                        reader.ttsRetryCount = 0;
                        reader.dismissDialog();
                        if (reader.onlineVoice && PluginUtils.isTtsInstalled()) {
                            reader.ttsPanelCallback.onItemSelect(ReaderButton.TTS_LOCAL);
                        }
                    } else {
                        reader.pausePlayback();
                    }
                }
            }
            break;
        case 3:
            if (reader.toolsBar != null && !reader.toolsBar.isHidden()) {
                reader.toolsBar.hide();
            }
            break;
        default:
            break;
        }
    }
}
