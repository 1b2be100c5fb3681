/*
 * Opens the delete dialog when a font item is long-pressed and remembers that item in pendingItem.
 * DOWNLOADING, PAUSE, CAN_INSTALL and INSTALLING get mode 1, while CAN_USE, CAN_UPDATE and USING
 * get mode 2. Other states, or a missing tag, return false so the press is not consumed.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

class FontItemLongClickListener implements View.OnLongClickListener
{
	final FontManagement fontManagement;
	
	FontItemLongClickListener(FontManagement fontManagement)
	{
		this.fontManagement = fontManagement;
	}

	@Override
	public boolean onLongClick(View view)
	{
		final PluginInfoData data = (PluginInfoData) view.getTag();
		
		if (data != null)
		{
			switch (data.state)
			{
				case DOWNLOADING:
				case PAUSE:
				case CAN_INSTALL:
				case INSTALLING:
					fontManagement.pendingItem = (RelativeLayout) view;
					new DeletePluginDialog2(1).show(fontManagement.getSupportFragmentManager(), "dialog");
					return true;
				case CAN_USE:
				case CAN_UPDATE:
				case USING:
					fontManagement.pendingItem = (RelativeLayout) view;
					new DeletePluginDialog2(2).show(fontManagement.getSupportFragmentManager(), "dialog");
					return true;
			}
		}
		
		return false;
	}
}
