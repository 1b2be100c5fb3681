/*
 * Describes PDF plugin 0203, a ZIP plugin that counts as installed once its directory has any
 * entry and takes its version from manifest.xml.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.beldetix.client.R;

public class Plugin0203 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0203";
	}

	@Override
	protected String getPackageName() {
		return null;
	}

	@Override
	protected String getLocalPath() {
		return "/data/data/com.beldetix.client/Plugins/pdf/";
	}

	@Override
	protected String getSize() {
		return "2.84M";
	}

	@Override
	protected int getIconRes() {
		return R.drawable.setting_plugin_icon_pdf;
	}

	/**
	 * This _d drawable becomes the icon shown while the plugin is not installed.
	 */
	@Override
	protected int getAltIconRes() {
		return R.drawable.setting_plugin_icon_pdf_d;
	}

	@Override
	protected int getNameRes() {
		return R.string.plug_in_name_pdf;
	}

	@Override
	protected PluginType getPluginType() {
		return PluginType.ZIP_PLUG_IN;
	}

	/**
	 * Returning true makes any installed copy report USING.
	 */
	@Override
	protected boolean isInUse() {
		return true;
	}

}
