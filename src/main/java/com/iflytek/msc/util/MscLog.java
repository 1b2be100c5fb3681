/*
 * Debug logging gated by Setting.logEnabled; the verbose variants also need the private verbose
 * flag, and variants without a tag argument use the fixed tag.
 */
package com.iflytek.msc.util;

import android.util.Log;

import com.iflytek.Setting;

public class MscLog {
	private static String tag = "MscSpeechLog";
	
	/**
	 * Prefixes the message with the calling thread's id.
	 */
	public static void logThread(String logLine){
		if(Setting.logEnabled)
			Log.d(tag, 
					"TID:"+Thread.currentThread().getId()+" MSG:"+logLine);
	}
	
	public static void logTagged(String tag,String msg){
		if(Setting.logEnabled)
			Log.d(tag, msg);
	}
	
	public static void logError(String msg){
		if(Setting.logEnabled)
			Log.e(tag, msg);
	}
	
	public static void logVerboseTagged(String tag,String msg){
		if(Setting.logEnabled && verbose)
			Log.d(tag, msg);
	}
	
	public static void logVerbose(String msg){
		if(Setting.logEnabled && verbose)
			Log.d(tag, msg);
	}
	
	private static boolean verbose = false;
	
}
