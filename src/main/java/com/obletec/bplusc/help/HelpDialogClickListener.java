/*
 * Handles the confirm button of the tag-number dialog: on click it tells the hosting HelpAbout
 * activity the number was confirmed, then dismisses and releases the dialog.
 */
package com.obletec.bplusc.help;

import android.view.View;
import android.view.View.OnClickListener;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class HelpDialogClickListener implements OnClickListener {

	final HelpDialogFragment owner;
	final ReaderDialog dialog;
	HelpDialogClickListener(HelpDialogFragment owner, ReaderDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		// The cast requires the fragment to be hosted by a HelpAbout activity; any other host
		// fails here.
		HelpAbout helpAbout = (HelpAbout)owner.getActivity();
		helpAbout.onTagNumConfirmed();
		dialog.dismiss();
		dialog.release();
	}
}
