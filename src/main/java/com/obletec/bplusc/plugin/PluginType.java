/*
 * Kinds of plugin; the shown code compares only ZIP_PLUG_IN and APK_PLUG_IN.
 */
package com.obletec.bplusc.plugin;

public enum PluginType
{
	DEFAULT,
	ZIP_PLUG_IN,
	APK_PLUG_IN,
	SKIN,
	FONT;
}
