/*
 * Receives play and pause requests from the reading notification's button.
 */
package com.obletec.bplusc.reader;

public interface TtsActionListener {
	public void onPause();
	public void onPlay();
}
