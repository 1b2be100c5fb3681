/*
 * Builds the confirmation dialog shown before deleting a plugin's setup file or uninstalling it.
 * Its confirm and cancel buttons are wired to DeleteConfirmListener and CancelDeleteListener. The
 * mode given by the caller picks the message text and is handed back to the activity on confirm.
 * Mode is written to the saved instance state so that a recreated fragment keeps it.
 */
package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ResourceUtils;
import com.beldetix.client.R;

public class DeletePluginDialog2 extends DialogFragment
{

	// 1 deletes the downloaded setup file, 2 uninstalls the plugin
	int mode;

	/**
	 * The fragment framework needs a no-argument constructor to recreate the dialog; mode then
	 * starts at 0 and is restored from the saved state in onCreateDialog.
	 */
	public DeletePluginDialog2()
	{
	}

	public DeletePluginDialog2(int mode)
	{
		this.mode = mode;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// If the key is absent, the current field value is kept.
			mode = savedInstanceState.getInt("mode", mode);
		}
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delete_plugin_dialog);
		
		TextView title = (TextView) dialog.findViewById(R.id.delete_plugin_title);
		title.setTextColor(ResourceUtils.getColor(R.color.white));

		Button confirmDeleteBtn = (Button) dialog.findViewById(R.id.confirm_delete);
		confirmDeleteBtn.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.btn_blue_style));
		confirmDeleteBtn.setTextColor(ResourceUtils.getColor(R.color.white));
		
		confirmDeleteBtn.setOnClickListener(new DeleteConfirmListener(this));
		
		Button cancelDeleteBtn = (Button) dialog.findViewById(R.id.cancel_delete);
		cancelDeleteBtn.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.btn_white_style));
		cancelDeleteBtn.setTextColor(ResourceUtils.getColor(R.color.gray_text));
		
		cancelDeleteBtn.setOnClickListener(new CancelDeleteListener(this));

		TextView textView = (TextView) dialog.findViewById(R.id.delete_confirm_textview);
		// Any other mode, such as the 0 left by the no-argument constructor when there is no saved
		// state, sets no message text here.
		switch (mode)
		{
			case 1:
				textView.setText(R.string.plug_in_manage_delete_setup_file);
				break;
			case 2:
				textView.setText(R.string.plug_in_manage_uninstall_content);
				break;
		}
		
		return dialog;
	}
}
