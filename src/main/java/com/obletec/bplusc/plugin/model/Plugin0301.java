/*
 * Describes font plugin 0301, which counts as installed when its font directory holds a .ttf file,
 * with its version read from manifest.xml there.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

public class Plugin0301 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0301";
	}

	@Override
	protected String getPackageName() {
		// This is not a package name: isInUse compares this font name with the default font
		// preference.
		return "汉仪书宋二K Regular";
	}

	@Override
	protected String getLocalPath() {
		return "/sdcard/Reader_beldetix/Fonts/song0301/";
	}

	@Override
	protected String getSize() {
		return "6.69M";
	}

	/**
	 * There is no getAltIconRes override, so the same icon shows whether or not the font is
	 * installed.
	 */
	@Override
	protected int getIconRes() {
		return R.drawable.font_fangsong_example;
	}

	@Override
	protected int getNameRes() {
		return R.string.plug_in_name_0301_song;
	}

	@Override
	protected PluginType getPluginType() {
		return PluginType.FONT;
	}

	@Override
	protected boolean isInUse() {
		return ReaderPreferences.getDefaultFont().equals(getPackageName());
	}

}
