/*
 * Describes TTS voice plugin 0401, a ZIP plugin that counts as installed once its voice directory
 * has any entry.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

public class Plugin0401 extends AbsPluginBuilder {

	@Override
	protected String getId() {
		return "0401";
	}

	/**
	 * The ZIP branch of checkInstalled does not read the package name.
	 */
	@Override
	protected String getPackageName() {
		return "";
	}

	@Override
	protected String getLocalPath() {
		return "/sdcard/Reader_beldetix/TTS/male/";
	}

	@Override
	protected String getSize() {
		return "3.36M";
	}

	@Override
	protected int getIconRes() {
		return R.drawable.tts_male_icon;
	}

	@Override
	protected int getNameRes() {
		return R.string.plug_in_name_0401_male;
	}

	@Override
	protected PluginType getPluginType() {
		return PluginType.ZIP_PLUG_IN;
	}

	@Override
	protected boolean isInUse() {
		// In use when the TTS voice type is 0. Plugin0402 claims 1, so at most one of the two is
		// USING.
		return ReaderPreferences.getTtsVoiceType() == 0;
	}

}
