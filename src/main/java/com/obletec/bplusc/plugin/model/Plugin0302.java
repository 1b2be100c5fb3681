/*
 * Describes font plugin 0302, whose directory must contain a .ttf file for the font to count as
 * installed; the version comes from that directory's manifest.xml.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

public class Plugin0302 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0302";
	}

	@Override
	protected String getPackageName() {
		return "汉仪楷体K Regular";
	}

	@Override
	protected String getLocalPath() {
		// The trailing slash is needed because readManifestVersion appends "manifest.xml"
		// directly.
		return "/sdcard/Reader_beldetix/Fonts/kai0302/";
	}

	@Override
	protected String getSize() {
		return "9.32M";
	}

	@Override
	protected int getIconRes() {
		return R.drawable.font_kaiti_example;
	}

	@Override
	protected int getNameRes() {
		return R.string.plug_in_name_0302_kaiti;
	}

	@Override
	protected PluginType getPluginType() {
		return PluginType.FONT;
	}

	/**
	 * In use when the default font preference equals the name returned by getPackageName.
	 */
	@Override
	protected boolean isInUse() {
		return ReaderPreferences.getDefaultFont().equals(getPackageName());
	}

}
