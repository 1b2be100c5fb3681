/*
 * Holds two lookup tables, filled once in a static initializer, that map PluginState and
 * PluginType ordinals to case numbers. Each of the nine states gets a number from 1 to 9.
 * APK_PLUG_IN gets 1, ZIP_PLUG_IN gets 2, and every other type stays 0. Each store sits in its own
 * try, so a constant missing at run time raises NoSuchFieldError, leaves only that slot at 0, and
 * lets the rest still fill.
 */
package com.obletec.bplusc.plugin;

class StateAndTypeSwitchMap
{
	static final int[] stateSwitchMap;
	static final int[] typeSwitchMap;

	static
	{
		// The table is sized from values().length so that every ordinal has a slot. For example,
		// PAUSE has ordinal 5 and gets case number 9.
		stateSwitchMap = new int[PluginState.values().length];
		
		try
		{
			stateSwitchMap[PluginState.CAN_DOWNLOAD.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.DOWNLOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.WAITING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.CAN_INSTALL.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.INSTALLING.ordinal()] = 5;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.CAN_USE.ordinal()] = 6;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.CAN_UPDATE.ordinal()] = 7;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.USING.ordinal()] = 8;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			stateSwitchMap[PluginState.PAUSE.ordinal()] = 9;
		}
		catch (NoSuchFieldError ignored)
		{
		}

		typeSwitchMap = new int[PluginType.values().length];
		
		try
		{
			typeSwitchMap[PluginType.APK_PLUG_IN.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
		try
		{
			typeSwitchMap[PluginType.ZIP_PLUG_IN.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignored)
		{
		}
		
	}
}
