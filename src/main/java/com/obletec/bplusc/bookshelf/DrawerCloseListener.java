/*
 * Drawer-close callback for the intro page that takes no action when the drawer closes.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.SlidingDrawer;

final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	private final IntroPageView owner;

	DrawerCloseListener(IntroPageView owner) {
		this.owner = owner;
	}

	@Override
	public void onDrawerClosed() {

	}
}
