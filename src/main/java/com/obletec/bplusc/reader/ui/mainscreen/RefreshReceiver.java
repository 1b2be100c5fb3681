/*
 * Receives the page's refresh action, which is handed to BlockViewFactory, and answers it with a
 * new catalog request; other actions are ignored.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver
{
	final BookMainPage page;

	RefreshReceiver(BookMainPage bookMainPage)
	{
		super();
		this.page = bookMainPage;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("bookmainpage.action.refresh".equals(action))
		{
			page.sendRequest();
		}
	}
}
