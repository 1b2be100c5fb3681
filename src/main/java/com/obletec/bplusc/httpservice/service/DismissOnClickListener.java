/*
 * Dismisses the owning controller's message dialog on a click, whatever view was clicked.
 */
package com.obletec.bplusc.httpservice.service;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
	final DownloadContentController controller;
	DismissOnClickListener(DownloadContentController arg) {
		controller = arg;
	}

	@Override
	public void onClick(View v) {
		controller.messageDialog.dismiss();
	}
}
