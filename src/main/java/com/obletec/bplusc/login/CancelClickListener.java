/*
 * On cancel, posts -1 to NoContextAlertDialog's shared handler if one is set, dismisses the alert,
 * calls the registered login listener's onCancel if there is one, then finishes the dialog.
 */
package com.obletec.bplusc.login;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final NoContextAlertDialog dialog;

	CancelClickListener(NoContextAlertDialog dialogin) {
		dialog = dialogin;
	}

	@Override
	public void onClick(View v) {
		if (NoContextAlertDialog.handler != null) {
			NoContextAlertDialog.handler.sendEmptyMessage(-1);
		}

		dialog.alertDialog.dismiss();
		if (LoginHelper.getLoginListener() != null) {
			LoginHelper.getLoginListener().onCancel();
		}
		dialog.finish();
	}
}
