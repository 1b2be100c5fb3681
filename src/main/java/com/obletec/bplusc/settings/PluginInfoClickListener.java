package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * PluginInfo click listener which will start the plugin information page when
 * user click some plugin.
 */
class PluginInfoClickListener implements View.OnClickListener {
	final SettingCustomer customer;
	
	PluginInfoClickListener(SettingCustomer customer){
		this.customer = customer;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag must be a PluginInfoData; another type throws ClassCastException,
		// and a null tag fails on pluginId.
		PluginInfoData pluginData = (PluginInfoData) v.getTag();
		Intent intent = new Intent(customer, PluginInfo.class);
		intent.putExtra("PLUGIN_ID_TAG", pluginData.pluginId);
		customer.startActivity(intent);
	}
}
