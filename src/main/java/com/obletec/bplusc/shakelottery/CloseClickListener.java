package com.obletec.bplusc.shakelottery;

import android.view.View;

/**
 * The result page's close button: stops waiting for the page and closes it.
 */
class CloseClickListener implements View.OnClickListener {
	final ResultDialog dialog;

	CloseClickListener(ResultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancelTimeout();
		dialog.finish();
	}
}
