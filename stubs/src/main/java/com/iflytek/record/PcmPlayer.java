// Stand-in for the iFlytek speech SDK's com.iflytek.record.PcmPlayer: the player of synthesized
// audio; the code reads its playing states.
package com.iflytek.record;

public class PcmPlayer {
	public enum PLAY_STATE {
		INIT, BUFFERING, PLAYING, PAUSED, STOPED
	}
}
