/*
 * Receives results for FontManagement and branches on msg.arg1. Code 0 delivers the font list in
 * msg.obj: the handler stores it, resumes any item waiting in pendingItem and then runs
 * compareEntries. Code 7071 opens a session error dialog whose retry resends the request, unless
 * SessionErrorDialog.dismissStaleDialogs returns true.
 */
package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.util.ArrayList;

class FontManagementHandler extends Handler
{
	final FontManagement fontManagement;
	
	FontManagementHandler(FontManagement fontManagement) 
	{
		this.fontManagement = fontManagement;
	}
	
	private void compareEntries()
	{
		if (FontManagement.itemLayoutMap != null)
		{
			for (final RelativeLayout item : FontManagement.itemLayoutMap.values())
			{
				final PluginInfoData itemData = (PluginInfoData) item.getTag();
				
				for (final PluginInfoData data : fontManagement.fontList) 
				{
					// Matching entries with another version are found but not acted on.
					if (data.id.startsWith(itemData.id) && !data.version.equals(itemData.version))
					{
					}
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.arg1)
		{
			case 0:
				// This is an unchecked cast: msg.obj must be an ArrayList of PluginInfoData. The
				// list is stored before resumeDownload runs.
				fontManagement.fontList = (ArrayList<PluginInfoData>) msg.obj;
				if (fontManagement.pendingItem != null) 
				{
					fontManagement.resumeDownload(fontManagement.pendingItem);
				}
				compareEntries();
				break;
			case 7071:
				if (!SessionErrorDialog.dismissStaleDialogs(fontManagement))
				{
					new SessionErrorDialog(fontManagement).handleSessionError(true, "7071", new FontLoginRetryListener(this));
				}
				break;
		}
	}
}
