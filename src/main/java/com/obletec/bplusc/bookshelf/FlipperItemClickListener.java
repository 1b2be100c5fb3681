/*
 * Click listener for a slide's info area that opens the link of whichever slide is displayed.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

final class FlipperItemClickListener implements View.OnClickListener {
	private final IntroPageView owner;

	FlipperItemClickListener(IntroPageView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openCurrentItem();
	}
}
