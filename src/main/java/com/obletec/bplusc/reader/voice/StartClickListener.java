package com.obletec.bplusc.reader.voice;

import android.view.View;

class StartClickListener implements View.OnClickListener {
	final ControllerStateTask controller;

	StartClickListener(ControllerStateTask controller) {
		this.controller = controller;
	}

	/**
	 * Retry restarts recognition, which dismisses the current dialog and creates a new one.
	 */
	public void onClick(View v) {
		controller.startRecognition();
	}
}
