/*
 * Declares an empty public class with no members.
 */
package com.obletec.bplusc.plugin;

public class PluginStub
{
}
