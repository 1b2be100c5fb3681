/*
 * Moves a font list item through its download states when it is tapped. The item view's tag is its
 * PluginInfoData. A tap writes the new state into that tag, calls the matching FontManagement
 * action (pause, resume, update or apply) and then redraws the item with
 * TTSManagement.updateItemStatus. Starting a download needs mounted external storage and a
 * network. If the font list has not been fetched yet, the item waits in pendingItem while
 * requestFontList runs.
 */
package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.logging.StorageUtils;
import com.beldetix.client.R;

class FontItemClickListener implements View.OnClickListener 
{
	final FontManagement fontManagement;
	
	FontItemClickListener(FontManagement fontManagement)
	{
		this.fontManagement = fontManagement;
	}

	@Override
	public void onClick(View view)
	{
		final PluginInfoData data = (PluginInfoData) view.getTag();

		// Views without a tag are ignored.
		if (data != null)
		{
			switch (data.state)
			{
				case DOWNLOADING:
					data.state = PluginState.PAUSE;
					fontManagement.pauseDownload((RelativeLayout) view);
					break;
				case PAUSE:
					// Without a network a toast is shown, and the state stays PAUSE with no
					// redraw.
					if (!NetworkManager.getInstance(fontManagement).isNetworkAvailable()) 
					{
						Toast.makeText(fontManagement, fontManagement.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
						return;
					} 
					
					data.state = PluginState.DOWNLOADING;
					fontManagement.resumeDownload((RelativeLayout) view);
					break;
				case CAN_DOWNLOAD:
					
					// Storage is checked before the network, so when both are missing only the
					// storage toast appears.
					if (!StorageUtils.isExternalStorageMounted()) 
					{
						Toast.makeText(fontManagement, R.string.plug_in_no_sdcard_alert, Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (!NetworkManager.getInstance(fontManagement).isNetworkAvailable()) 
					{
						Toast.makeText(fontManagement, fontManagement.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
						return;
					}
					
					data.state = PluginState.DOWNLOADING;
					// FontManagementHandler resumes the waiting pendingItem once the list arrives.
					if (fontManagement.fontList != null) 
					{
						fontManagement.resumeDownload((RelativeLayout) view);
					}
					else 
					{
						fontManagement.pendingItem = (RelativeLayout) view;
						fontManagement.requestFontList();
					}
					
					// The font id picks the tracking event name stored in eventName. Ids other
					// than the four listed record no event.
					if (data.id.equals("normal")) 
					{
						fontManagement.eventName = "set_pm_font_default";
						fontManagement.startTrackOnEvent(fontManagement.eventName, "");
						break;
					}
					else if (data.id.equals("0301")) 
					{
						fontManagement.eventName = "set_pm_font_song";
						fontManagement.startTrackOnEvent(fontManagement.eventName, "");
						break;
					}
					else if (data.id.equals("0302")) 
					{
						fontManagement.eventName = "set_pm_font_regular";
						fontManagement.startTrackOnEvent(fontManagement.eventName, "");
						break;
					}
					else if (data.id.equals("0303")) 
					{
						fontManagement.eventName = "set_pm_font_optimal";
						fontManagement.startTrackOnEvent(fontManagement.eventName, "");
					}
					break;
				case CAN_UPDATE:
					data.state = PluginState.DOWNLOADING;
					fontManagement.startUpdate();
					break;
				// This case returns before the final redraw, so updateItemStatus is not called
				// with USING here.
				case CAN_USE:
					data.state = PluginState.USING;
					fontManagement.applyFont(data);
					return;
			}
			
			// States the switch does not handle, such as INSTALLING, WAITING or USING, are redrawn
			// with their state unchanged.
			TTSManagement.updateItemStatus((RelativeLayout) view, data.state);
		}
	}
}
