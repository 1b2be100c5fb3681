/*
 * On click, clears JSWebView.voiceSearchOpen, dismisses the controller's dialog, and cancels its
 * recognizer when one exists.
 */
package com.obletec.bplusc.reader.voice;

import android.view.View;

import com.obletec.bplusc.web.JSWebView;

class CancelClickListener implements View.OnClickListener {
	final ReaderNavigator controller;

	CancelClickListener(ReaderNavigator controller) {
		this.controller = controller;
	}

	public void onClick(View v) {
		// 重置语音搜索打开标志
		JSWebView.voiceSearchOpen = false;
		controller.dialog.dismiss();
		if (null != controller.recognizer) {
			controller.recognizer.cancel();
		}
	}
}
