package com.obletec.bplusc.downloadmanager;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's back button: closes the download manager.
 */
class BackClickListener implements View.OnClickListener {

	final DMView owner;

	BackClickListener(DMView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.context instanceof Activity) {
			((Activity) owner.context).finish();
		}
	}
}
