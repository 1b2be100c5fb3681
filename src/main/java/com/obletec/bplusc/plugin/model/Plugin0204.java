/*
 * Describes office plugin 0204, an APK plugin detected by package name among installed packages,
 * which also supply its version name and code.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.beldetix.client.R;

public class Plugin0204 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0204";
	}

	@Override
	protected String getPackageName() {
		return "com.ophone.reader.office";
	}

	/**
	 * The APK branch ignores the local path, so null is accepted here.
	 */
	@Override
	protected String getLocalPath() {
		return null;
	}

	@Override
	protected String getSize() {
		return "5.96M";
	}

	@Override
	protected int getIconRes() {
		return R.drawable.setting_plugin_icon_office;
	}

	@Override
	protected int getAltIconRes() {
		return R.drawable.setting_plugin_icon_office_d;
	}

	@Override
	protected int getNameRes() {
		return R.string.plug_in_name_office;
	}

	@Override
	protected PluginType getPluginType() {
		return PluginType.APK_PLUG_IN;
	}

	/**
	 * Once the package is installed this plugin reports USING, never CAN_USE.
	 */
	@Override
	protected boolean isInUse() {
		//只要安装了就可以使用了
		return true;
	}

}
