/*
 * Click handler that only dismisses the dialog fragment it was given, whatever view was clicked.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

class CloseButtonListener implements View.OnClickListener{
	final PluginSetupedDialog dialog;
	CloseButtonListener(PluginSetupedDialog setupedDialog) {
		dialog = setupedDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
