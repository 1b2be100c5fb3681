/*
 * Carries out the TTS panel's buttons on the MnPaperReader: play or pause, the more panel,
 * finishing, and switching between local and online speech. A voice change and every button press
 * end by saving TTS settings, and a press also refreshes the TTS panel when it exists.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.obletec.bplusc.reader.book.TtsDisconnectDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.iflytek.record.PcmPlayer;
import com.beldetix.client.R;

class TtsPlaybackListener implements TtsItemActionListener {

	final MnPaperReader reader;
	
	TtsPlaybackListener(MnPaperReader mnPaperReader){
		reader = mnPaperReader;
	}
	
	@Override
	public void onItemChange(ReaderButton buttonId) {
		reader.onVoiceSelected(buttonId);
		reader.saveTtsSettings();
	}

	@Override
	public void onItemSelect(ReaderButton buttonId) {
		switch (buttonId) {
		case TTSPLAYBUTTON:
			if (reader.synthPlayer != null) {
				PcmPlayer.PLAY_STATE playstate = reader.synthPlayer.getState();
				AppLogger.debug("TtsPlayback", "playState=" + playstate);
				
				// A press while playing or buffering pauses and marks playback interrupted;
				// ttsPlaying is still set to true.
				if (playstate == PcmPlayer.PLAY_STATE.PLAYING || playstate == PcmPlayer.PLAY_STATE.BUFFERING) {
					reader.synthPlayer.pause();
					reader.ttsPlaying = true;
					reader.ttsInterrupted = true;
					if(reader.ttsMoreView != null){
						reader.ttsMoreView.updatePlayState(false, false, reader.ttsPlaying);
					}
				}
				// With online TTS and no connection, a dialog offers retry or cancel instead of
				// resuming. Because playstate was read before any pause, a press that just paused
				// does not resume in the branch below.
				if(reader.ttsOnline && !NetworkManager.getInstance(MnPaperReader.instance).isConnected()){
					TtsDisconnectDialog ttsDisconnectDialog = new TtsDisconnectDialog(reader);
					ReaderDialog dialog = new ReaderDialog(reader,
							0, 2);
					dialog.setContent(ttsDisconnectDialog)
					.setPositiveButton(R.string.button_retry, new TtsRetryClick(this, dialog))
					.setNegativeButton(R.string.button_cancel, new TtsRetryCancelClick(this, dialog));
					dialog.setCancelable(true);
					dialog.show();
				}else{
					if(playstate == PcmPlayer.PLAY_STATE.PAUSED) {
						reader.synthPlayer.resume();
						reader.ttsPlaying = true;
						reader.ttsInterrupted = false;
						if(reader.ttsMoreView != null){
							reader.ttsMoreView.updatePlayState(reader.ttsPlaying, false, reader.ttsPlaying);
						}
					} else if (playstate == PcmPlayer.PLAY_STATE.STOPED) {// Playing again after a stop starts over
						reader.stopTtsPlayback();
						reader.restartTtsPlayback();
					}
				}
			}
			break;
		case TTSMOREBUTTON:
			if(reader.ttsMoreView != null){
				reader.ttsMoreView.showMorePanel();
			}
			break;
		case TTSFINISHBUTTON:
			reader.stopTtsPlayback();
			// The finish panel is shown only when the toolbar popup is already showing, and a
			// visible toolbar is then hidden.
			if (reader.toolsBar != null && reader.toolsBar.popupWindow != null && reader.toolsBar.popupWindow.isShowing()) {
				reader.toolsBar.showPanel(reader.ttsMoreView, ReaderButton.TTSFINISHBUTTON);
			}
			if(reader.toolsBar != null && !reader.toolsBar.isHidden()){
        		reader.toolsBar.hide();
        	}
			break;
		case TTS_LOCAL:
			reader.switchTtsOnline(false);
			break;
		case TTS_ONLINE:
			reader.switchTtsOnline(true);
			break;
		default:
			break;
		}
		reader.saveTtsSettings();
		if (reader.ttsMoreView != null) {
			reader.ttsMoreView.refresh();
		}
	}

}
