/*
 * Applies a new TTS voice speed from the speed control. It stores the speed on the reader, passes
 * it to setVoiceSpeed, pauses playback and then saves the voice settings.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.SpeedChangeListener;
import com.iflytek.record.PcmPlayer;

class PageChangeListener2 implements SpeedChangeListener {
	final BookReader reader;

	PageChangeListener2(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onSpeedChanged(int oldSpeed, int newSpeed) {
		reader.mVoiceSpeed = newSpeed;
		reader.setVoiceSpeed(reader.mVoiceSpeed);
		reader.pauseTtsPlayback();
		if (!reader.ttsPlaying
				&& reader.ttsPlayer.getState() != PcmPlayer.PLAY_STATE.PLAYING
				&& reader.ttsPlayer.getState() == PcmPlayer.PLAY_STATE.INIT) {
		}
		// Settings are saved after the pause, whatever state the player is in.
		reader.saveVoiceSettings();
	}
}
