/*
 * Describes video plugin 0202, a ZIP plugin whose install directory is checked for content and for
 * a manifest.xml version.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.beldetix.client.R;

public class Plugin0202 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0202";
	}

	@Override
	protected String getPackageName() {
		// The ZIP branch of checkInstalled never reads the package name.
		return null;
	}

	@Override
	protected String getLocalPath() {
		return "/data/data/com.beldetix.client/Plugins/video/";
	}

	@Override
	protected String getSize() {
		return "5.35M";
	}

	@Override
	protected int getIconRes() {
		return R.drawable.setting_plugin_icon_video;
	}

	@Override
	protected int getAltIconRes() {
		return R.drawable.setting_plugin_icon_video_d;
	}

	@Override
	protected int getNameRes() {
		return R.string.plug_in_name_video;
	}

	@Override
	protected PluginType getPluginType() {
		return PluginType.ZIP_PLUG_IN;
	}

	/**
	 * Returns true, so once the directory holds any file this plugin shows as USING and never as
	 * CAN_USE.
	 */
	@Override
	protected boolean isInUse() {
		//默认就使用
		return true;
	}

}
