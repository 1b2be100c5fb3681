// Stand-in for the iFlytek speech SDK's com.iflytek.Setting: process-wide switches of the SDK
// (logging, and whether sessions check for a network before they start).
package com.iflytek;

public class Setting {
	/** MscLog writes only while this is on. */
	public static boolean logEnabled = false;

	/** NetUtil.checkNetwork looks for a connection only while this is on. */
	public static boolean checkNetwork = true;

	public static void checkNetwork(boolean check) {
		checkNetwork = check;
	}
}
