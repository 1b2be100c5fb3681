/*
 * Ends the intro slideshow on any message, whatever its what, then fades the page out.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

final class FlipperHandler extends Handler {
	private final IntroPageView owner;

	FlipperHandler(IntroPageView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		/* 停止首页滚动 */
		owner.stopFlipping();
		owner.stopped = true;
		owner.loadingDismisser.onLoadFinished("1");

		/* 淡出首页 */
		Animation fadeAnim = owner.createFadeOutAnimation();
		// When LocalMainActivity is not running, the fade waits: message 0 is resent after 1000
		// ms, so this repeats each second until it is.
		if (LocalMainActivity.isRunning()) {
			owner.startAnimation(fadeAnim);
		} else {
			owner.handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
}
