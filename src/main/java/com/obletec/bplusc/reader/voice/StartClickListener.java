/*
 * Forwards every click to the controller's start method.
 */
package com.obletec.bplusc.reader.voice;

import android.view.View;

class StartClickListener implements View.OnClickListener {
	final ReaderNavigator controller;

	StartClickListener(ReaderNavigator controller) {
		this.controller = controller;
	}

	public void onClick(View v) {
		controller.start();
	}
}
