// Stand-in for the iFlytek speech SDK's com.iflytek.speech.PassWord: one entry of a voiceprint
// password list.
package com.iflytek.speech;

public class PassWord {
	/** The list type it came from. */
	public String pwdt;

	public String pwid;

	public String pwtext;
}
