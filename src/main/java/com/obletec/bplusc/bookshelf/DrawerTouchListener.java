/*
 * Any touch on the drawer stops the slideshow and sets stopped so the watcher thread exits; false
 * lets the drawer still handle it.
 */
package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;

final class DrawerTouchListener implements View.OnTouchListener {
	private final IntroPageView owner;

	DrawerTouchListener(IntroPageView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.stopped = true;
		owner.stopFlipping();
		return false;
	}
}
