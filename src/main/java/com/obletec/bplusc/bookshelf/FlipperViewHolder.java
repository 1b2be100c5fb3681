/*
 * Plain holder for one intro slide's views or for the drawer; each caller fills only the fields it
 * uses.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

final class FlipperViewHolder {
	private final IntroPageView owner;

	FlipperViewHolder(IntroPageView owner) {
		this.owner = owner;
	}

	public ImageView image;
	public LinearLayout infoLayout;
	public ImageView checkView;
	public SlidingDrawer drawer;
}
