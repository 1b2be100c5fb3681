/*
 * Handles two reader messages: what 1 reports a TTS error during playback, what 2 destroys the
 * speech player and clears the reader's reference to it.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ReaderButton;

class ReaderMessageHandler extends Handler {
	final MnPaperReader reader;

	ReaderMessageHandler(MnPaperReader mnPaperReader) {
		super();
		reader = mnPaperReader;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle;
		switch (msg.what) {
		case 1:
			if(reader.ttsPlaying) {
				bundle = msg.getData();
				int errorCode = bundle.getInt("errorCode");
				// An errorCode of -1 is ignored. Other errors retry playback; the sixth counted
				// error resets the count, cancels the player and, when online TTS is on and the
				// plugin is installed, switches to local TTS.
				if(errorCode != -1) {
					reader.ttsRetryCount++;
					if(reader.ttsRetryCount > 5) {
						reader.ttsRetryCount = 0;
						if(reader.synthPlayer != null){
							reader.synthPlayer.cancel();
						}
						// too many failures: fall back to the local TTS
						if (reader.ttsOnline && PluginUtils.isTtsInstalled()) {
							reader.ttsItemListener
									.onItemSelect(ReaderButton.TTS_LOCAL);
						}
					} else {
						reader.resumeTtsPlayback();
					}
				}
			}
			break;
		case 2:
			if(reader.synthPlayer != null) {
				reader.synthPlayer.destory(1000);
				reader.synthPlayer = null;
			}
			break;

		default:
			break;
		}
	}
}
