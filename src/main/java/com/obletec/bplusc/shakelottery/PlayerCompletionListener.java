/*
 * Stops and releases whichever media player reports completion, so its resources are freed as soon
 * as playback ends.
 */
package com.obletec.bplusc.shakelottery;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	final ShakelotteryActivity activity;

	PlayerCompletionListener(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.release();
	}
}
