/*
 * Retry button of the TTS no-connection dialog: resumes playback only when a network is connected.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class TtsRetryClick implements View.OnClickListener {
	final TtsPlaybackListener listener;
	final ReaderDialog dialog;

	TtsRetryClick(TtsPlaybackListener listener, ReaderDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		ConnectivityManager connManager = (ConnectivityManager) MnPaperReader.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connManager.getActiveNetworkInfo();
		// With no active network, or one not connected, the click does nothing and the dialog
		// stays open for another try.
		if (mobNetInfo != null
				&& mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			listener.reader.ttsPlaying = true;
			listener.reader.resumeTtsPlayback();
			dialog.dismiss();
		}
	}
}
