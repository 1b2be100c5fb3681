/*
 * Stops the sound or vibration that accompanies a shake once the shake animation ends; the start
 * and repeat callbacks only write a log line.
 */
package com.obletec.bplusc.shakelottery;

import android.view.animation.Animation;

import com.obletec.bplusc.logging.AppLogger;

class AnimationStateListener implements Animation.AnimationListener {
	final ShakelotteryActivity activity;

	AnimationStateListener(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		AppLogger.error("ShakelotteryActivity", "onAnimationEnd");
		// Sound and vibration are handled as alternatives: an existing player is stopped, released
		// and set to null so a later end cannot touch a released player, and the vibrator is
		// cancelled only when no player is set.
		if (activity.voicePlayer != null) {
			activity.voicePlayer.stop();
			activity.voicePlayer.release();
			activity.voicePlayer = null;
		} else if (activity.vibrator != null) {
			activity.vibrator.cancel();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		AppLogger.error("ShakelotteryActivity", "onAnimationRepeat");
	}

	@Override
	public void onAnimationStart(Animation animation) {
		AppLogger.error("ShakelotteryActivity", "onAnimationStart");
	}
}
