/*
 * Closes the listening activity's exit dialog when the view this listener is attached to is
 * clicked.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class ListeningBookDismissListener implements View.OnClickListener
{
	final ListeningBookActivity activity;

	ListeningBookDismissListener(ListeningBookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.exitDialog.dismiss();
	}
}
