/*
 * On confirm, posts 1 to NoContextAlertDialog's shared handler if one is set, then dismisses the
 * alert and finishes the dialog; no login listener is called.
 */
package com.obletec.bplusc.login;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final NoContextAlertDialog dialog;

	ConfirmClickListener(NoContextAlertDialog dialogin) {
		dialog = dialogin;
	}

	@Override
	public void onClick(View v) {
		if (NoContextAlertDialog.handler != null) {
			NoContextAlertDialog.handler.sendEmptyMessage(1);
		}

		dialog.alertDialog.dismiss();
		dialog.finish();
	}
}
