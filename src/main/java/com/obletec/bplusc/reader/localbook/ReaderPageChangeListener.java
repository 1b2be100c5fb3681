/*
 * Applies a TTS speed chosen by the user. It stores the speed on the reader, passes it to
 * setSpeed, pauses playback and then saves the TTS settings.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.SpeedChangeListener;
import com.iflytek.record.PcmPlayer.PLAY_STATE;

/**
 * Applies TTS speed changes and saves the settings
 *
 */
class ReaderPageChangeListener implements SpeedChangeListener {
    final LocalBookReader reader;

    ReaderPageChangeListener(LocalBookReader localBookReader) {
        reader = localBookReader;
    }

    @Override
    public void onSpeedChanged(int oldSpeed, int newSpeed) {
        reader.ttsSpeed = newSpeed;
        reader.setSpeed(reader.ttsSpeed);
        // Playback is paused after each speed change, so it needs a resume to continue.
        reader.pausePlayback();
        if (!reader.ttsPlaying && reader.synthPlayer != null && reader.synthPlayer.getState() != PLAY_STATE.PLAYING
                && reader.synthPlayer.getState() == PLAY_STATE.INIT) {
        }
        reader.saveTtsSettings();
    }
}
