/*
 * Broadcast receiver owned by the plug-in management screen; it reacts to two app-specific
 * actions. A skin switch re-themes the screen. An unzip-completed broadcast marks the matching
 * plug-in as installed. Video and PDF rows are updated in place through row views the screen
 * keeps, while both voice ids delegate to the screen's updateTtsItem.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class PluginUnzipReceiver extends BroadcastReceiver {
	final PluginManagement management;
	PluginUnzipReceiver(PluginManagement pluginManagement) {
		management = pluginManagement;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The skin action is matched ignoring case, while the unzip action below must match
		// exactly.
		if("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(action)){//更换皮肤
			management.updateUIResource();
		} else if ("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client".equals(action)) {
			String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
			// A broadcast with no id extra, or with an id not listed below, changes nothing.
			if (pluginId != null) {
				if (pluginId.equals("0202")) {
					PluginInfoData data = (PluginInfoData) management.videoItem.getTag();
					TextView textView = (TextView) management.videoItem.findViewById(R.id.plugin_item_status);
					// The tag's installed flag is set together with the status text and icon, so
					// the row's data matches what it shows.
					data.installed = true;
					textView.setText(R.string.plug_in_manage_status_installed);
					//图标
					ImageView imageView = (ImageView) management.videoItem.findViewById(R.id.plugin_item_icon);
					imageView.setBackgroundDrawable(ThemeResources.getDrawable(data.iconResId));
				} else if (pluginId.equals("0203")) {
					PluginInfoData data = (PluginInfoData) management.pdfItem.getTag();
					TextView textView = (TextView) management.pdfItem.findViewById(R.id.plugin_item_status);
					data.installed = true;
					textView.setText(R.string.plug_in_manage_status_installed);
					//图标
					ImageView imageView = (ImageView) management.pdfItem.findViewById(R.id.plugin_item_icon);
					imageView.setBackgroundDrawable(ThemeResources.getDrawable(data.iconResId));
				} else if (pluginId.equals("0402")) {
					// Both voice ids take the same path; updateTtsItem decides how the voice row
					// changes.
					management.updateTtsItem();
				} else if (pluginId.equals("0401")) {
					management.updateTtsItem();
				}
			}
		}
	}
}
