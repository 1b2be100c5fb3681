/*
 * Describes font plugin 0303: it is found through a .ttf file in its directory and marked in use
 * by its font name.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

public class Plugin0303 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0303";
	}

	@Override
	protected String getPackageName() {
		// These escaped characters must match the default font preference exactly for isInUse to
		// return true.
		return "\u7fbf\u521b\u4f18\u5706K Regular";
	}

	@Override
	protected String getLocalPath() {
		return "/sdcard/Reader_beldetix/Fonts/yuan0303/";
	}

	@Override
	protected String getSize() {
		// Used only as the displayed size text; download progress is tracked separately under id
		// "0303".
		return "4.00M";
	}

	@Override
	protected int getIconRes() {
		return R.drawable.font_yuanti_example;
	}

	@Override
	protected int getNameRes() {
		return R.string.plug_in_name_0303_yuanti;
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
