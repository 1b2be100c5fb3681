/*
 * Handles TTS panel actions for the reader. The voice source buttons switch between local and
 * online speech. The play button pauses, resumes or restarts the synthesizer, or shows a
 * no-network dialog for online speech. Finish stops playback and closes the toolbar, and more
 * opens extra options. Every selection ends by saving TTS settings and refreshing the panel, and a
 * voice change is applied and saved the same way.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.book.TtsDisconnectDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.iflytek.record.PcmPlayer.PLAY_STATE;
import com.beldetix.client.R;

/**
 * Tts panel operations when toolbar is in tune state
 *
 */
class TtsControlListener implements TtsItemActionListener {
    final LocalBookReader reader;

    TtsControlListener(LocalBookReader localBookReader) {
        reader = localBookReader;
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.TtsItemActionListener#onItemSelect(com.obletec.bplusc.reader.ReaderButton)
     */
    @Override
    public void onItemSelect(ReaderButton which) {
        switch (which) {
        case TTS_LOCAL:
            reader.setOnlineVoice(false);
            break;

        case TTS_ONLINE:
            reader.setOnlineVoice(true);
            break;

        case TTSPLAYBUTTON:
            // Online speech with no network opens a retry/cancel dialog instead of touching the
            // player. Both of the dialog's buttons are given this listener and the dialog itself.
            if (reader.onlineVoice && !NetworkManager.getInstance(reader).isNetworkAvailable()) {
                TtsNotificationManager.getInstance(LocalBookReader.instance).showPlayState();
                TtsDisconnectDialog dialog = new TtsDisconnectDialog(reader);
                // 网络未连接对话
                ReaderDialog readDialog = new ReaderDialog(reader, 0, 2);
                readDialog.setContent(dialog)
                        .setPositiveButton(R.string.button_retry,
                                new TtsRetryClickListener(this, readDialog))
                        .setNegativeButton(R.string.button_cancel,
                                new TtsCancelClickListener2(this, readDialog));
                readDialog.setCancelable(true);
                readDialog.show();
            } else {
                // With no player, or a player in any other state, playback is left unchanged.
                if (reader.synthPlayer != null) {
                    // PLAYING and BUFFERING both count as active and lead to a pause. ttsPlaying
                    // stays true and ttsPaused is set, so a paused session still counts as
                    // playing.
                    if (reader.synthPlayer.getState() == PLAY_STATE.PLAYING
                            || reader.synthPlayer.getState() == PLAY_STATE.BUFFERING) {
                        reader.synthPlayer.pause();
                        reader.ttsPlaying = true;
                        reader.ttsPaused = true;
                        if (reader.ttsMorePanel != null) {
                            reader.ttsMorePanel.updatePlayState(false, false,
                                    reader.ttsPlaying);
                        }
                        TtsNotificationManager.getInstance(LocalBookReader.instance).showPlayState();
                    } else if (reader.synthPlayer.getState() == PLAY_STATE.PAUSED) {
                        reader.synthPlayer.resume();
                        reader.ttsPlaying = true;
                        reader.ttsPaused = false;
                        if (reader.ttsMorePanel != null) {
                            reader.ttsMorePanel.updatePlayState(
                                    reader.ttsPlaying, false,
                                    reader.ttsPlaying);
                        }
                        TtsNotificationManager.getInstance(LocalBookReader.instance).show();
                    } else if (reader.synthPlayer.getState() == PLAY_STATE.STOPED) {
                        // A stopped player is restarted by calling stopPlayback and then
                        // startTtsPlayback, in that order.
                        reader.stopPlayback();
                        reader.startTtsPlayback();
                        TtsNotificationManager.getInstance(LocalBookReader.instance).show();
                    }
                }
            }
            break;

        case TTSFINISHBUTTON:
            reader.stopPlayback();
            // The panel is shown again only if the toolbar popup is open at that moment.
            if (reader.toolsBar.popupWindow != null && reader.toolsBar.popupWindow.isShowing()) {
                reader.toolsBar.showPanel(reader.ttsMorePanel, which);
            }
            if (!reader.toolsBar.isHidden()) {
                reader.toolsBar.switchShowing();
            }
            break;

        case TTSMOREBUTTON:
            if (reader.ttsMorePanel != null) {
                reader.ttsMorePanel.showMoreOptions();
            }
            break;

        default:
            break;
        }
        // This runs after every case, ignored buttons included, so settings are saved on each
        // selection.
        reader.saveTtsSettings();
        if (reader.ttsMorePanel != null) {
            reader.ttsMorePanel.refreshPanel();
        }
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.TtsItemActionListener#onItemChange(com.obletec.bplusc.reader.ReaderButton)
     */
    @Override
    public void onItemChange(ReaderButton which) {
        // The selected voice is applied first and then persisted.
        reader.setVoice(which);
        reader.saveTtsSettings();
    }
}
