/*
 * Opening the intro drawer posts an empty message to the page's FlipperHandler, which ends the
 * slideshow, and reports loading finished.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.SlidingDrawer;

final class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	private final IntroPageView owner;

	DrawerOpenListener(IntroPageView owner) {
		this.owner = owner;
	}

	@Override
	public void onDrawerOpened() {
		owner.handler.sendEmptyMessage(0);
		owner.loadingDismisser.onLoadFinished("1");
	}
}
