/*
 * Drives the music stream volume from a seek bar, pausing the voice bar's auto-hide while the
 * thumb is held and resuming it on release.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * 听书音量条拖动：拖动时设置音量，松手后重新开始自动隐藏计时。
 */
class VoiceSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final ListeningBookVoiceBar voiceBar;

    VoiceSeekBarChangeListener(ListeningBookVoiceBar voiceBar) {
        this.voiceBar = voiceBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is skipped, so syncing the bar never writes the volume back.
        if (fromUser) {
            voiceBar.volume = progress;
            voiceBar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            voiceBar.updateVolumeIcon();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        voiceBar.cancelAutoHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports once per drag, at release.
        voiceBar.report("list_voiceBar", "");
        voiceBar.scheduleAutoHide();
    }
}
