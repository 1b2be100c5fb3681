/*
 * Reacts to the "com.beldetix.client.COMICREADER" broadcast by showing a session error dialog,
 * unless one is already showing for this reader. A LoginResendCallback then reloads the comic or
 * exits the reader based on the login result.
 */
package com.obletec.bplusc.reader.comic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.layout.SessionErrorDialog;

class ComicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.beldetix.client.COMICREADER") &&
            !SessionErrorDialog.isDialogShowing(reader))
		{
			new SessionErrorDialog(reader.context).show(true, "-1", new LoginResendCallback(this));
		}
	}
	ComicReceiver(ComicReader r)
    {
        reader = r;
    }
	
	final ComicReader reader;
}
