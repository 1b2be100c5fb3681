/*
 * Handles the confirm button of the delete dialog by closing it and then passing the dialog's mode
 * to the hosting activity's onConfirmDelete.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

class DeleteConfirmListener implements View.OnClickListener
{
	final DeletePluginDialog2 dialog;

	DeleteConfirmListener(DeletePluginDialog2 dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		((PluginCallback) dialog.getActivity()).onConfirmDelete(dialog.mode);
	}
}
