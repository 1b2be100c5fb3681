/*
 * Describes the night skin plugin 0101, which AbsPluginBuilder finds among installed packages by
 * this package name.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

public class Plugin0101 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0101";
	}

	@Override
	protected String getPackageName() {
		return "com.ophone.reader.skin.night";
	}

	@Override
	protected String getLocalPath() {
		// A skin is detected through the package manager, so no install directory is needed.
		return null;
	}

	@Override
	protected String getSize() {
		return "0.84M";
	}

	@Override
	protected int getIconRes() {
		return R.drawable.setting_skin_icon_night;
	}

	@Override
	protected int getNameRes() {
		return R.string.skin_manage_name_night;
	}

	@Override
	protected PluginType getPluginType() {
		return PluginType.SKIN;
	}

	@Override
	protected boolean isInUse() {
		// In use only while the stored skin mode equals this package name.
		return ReaderPreferences.getSkinMode().equals(getPackageName());
	}

}
