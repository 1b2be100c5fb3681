// Stand-in for the iFlytek speech SDK's com.iflytek.msc.engine.MscEngine: the native speech
// engine, which is not rebuilt; there is nothing loaded to release.
package com.iflytek.msc.engine;

public class MscEngine {
	public static boolean release() {
		return true;
	}
}
