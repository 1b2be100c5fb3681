/*
 * Reacts to a detected shake. It starts sound or vibration and the animation, stops sensor updates
 * so that one shake counts only once, and locks the controls and the back key. It then schedules
 * resultHandler to show the result three seconds later.
 */
package com.obletec.bplusc.shakelottery;

import android.view.View;

class ShakeActionListener implements OnShakeListener {
	final ShakelotteryActivity activity;

	ShakeActionListener(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShake() {
		// 启动动画和语音
		if (!activity.voiceOn) {
			activity.playVoice();
		} else {// 启动动画和振动
			activity.vibrate();
		}
		activity.startShakeAnimation();
		activity.shakeDetector.unregisterSensor();
		activity.backButton.setClickable(false);
		activity.abstractImage.setClickable(false);
		activity.voiceImage.setClickable(false);
		activity.nextText.setVisibility(View.VISIBLE);
		activity.blockBack = true;
		activity.resultHandler.sendEmptyMessageDelayed(0, 3000L);
	}
}// end class ShakeActionListener
