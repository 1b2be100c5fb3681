/*
 * Builds, once in a static initializer, a table from each PluginState ordinal to a case number
 * from 1 to 9. It uses the same numbering as the state table in StateAndTypeSwitchMap. Each store
 * has its own try, so a constant missing at run time leaves its slot at 0 without stopping the
 * rest.
 */
package com.obletec.bplusc.plugin;

class StateSwitchMap
{
	static final int[] stateSwitchMap;

	static 
	{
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
			// WAITING has ordinal 6, so slot 6 holds 3.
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
	}
}
