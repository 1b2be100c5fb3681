/*
 * Click listener that flips the given checkbox's checked state, so any view it is attached to acts
 * as a toggle for that box.
 */
package com.obletec.bplusc.web;

import android.view.View;
import android.widget.CheckBox;

class ToggleCheckBoxListener implements View.OnClickListener {
	ToggleCheckBoxListener(JSWebView jswebview, CheckBox box) {
		this.jsWebView = jswebview;
		this.box = box;
	}

	final JSWebView jsWebView;
	final CheckBox box;

	@Override
	public void onClick(View v) {
		if (box.isChecked()) {
			box.setChecked(false);
		} else {
			box.setChecked(true);
		}
	}
}
