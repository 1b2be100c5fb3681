/*
 * Records whether the video player is playing or paused.
 */
package com.obletec.bplusc.reader.ui;

public enum PlayerState {
	PLAYING, PAUSED
}
