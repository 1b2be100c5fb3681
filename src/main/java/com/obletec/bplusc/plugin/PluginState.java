/*
 * Lists the states a plugin or font item can be in.
 */
package com.obletec.bplusc.plugin;

public enum PluginState
{
	CAN_DOWNLOAD,
	DOWNLOADING,
	INSTALLING,
	CAN_USE,
	CAN_UPDATE,
	PAUSE,
	WAITING,
	USING,
	CAN_INSTALL;
}
