package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.obletec.bplusc.reader.book.TtsDisconnectDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.iflytek.record.PcmPlayer;
import com.beldetix.client.R;

/**
 * Handles the TTS panel's buttons and keeps the reader's TTS flags in step with the player.
 */
class TtsPlaybackListener implements TtsItemActionListener {

	final MnPaperReader reader;
	
	TtsPlaybackListener(MnPaperReader mnPaperReader){
		reader = mnPaperReader;
	}
	
	@Override
	public void onItemChange(ReaderButton buttonId) {
		reader.onTtsSettingChanged(buttonId);
		reader.refreshTtsBar();
	}

	@Override
	public void onItemSelect(ReaderButton buttonId) {
		switch (buttonId) {
		case TTSPLAYBUTTON:
			if (reader.pcmPlayer != null) {
				PcmPlayer.PLAY_STATE playstate = reader.pcmPlayer.getState();
				AppLogger.debug("TtsPlayback", "playState=" + playstate);
				
				// playstate keeps the value read before pause, so the resume branch below cannot
				// undo this pause in the same click.
				if (playstate == PcmPlayer.PLAY_STATE.PLAYING || playstate == PcmPlayer.PLAY_STATE.BUFFERING) {
					reader.pcmPlayer.pause();
					reader.ttsRunning = true;
					reader.ttsPaused = true;
					if(reader.ttsPanel != null){
						reader.ttsPanel.updatePlayState(false, false, reader.ttsRunning);
					}
				}
				// Online mode with no connection shows the retry dialog instead of resuming or
				// restarting.
				if(reader.onlineTts && !NetworkManager.getInstance(MnPaperReader.appContext).isConnected()){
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
						reader.pcmPlayer.resume();
						reader.ttsRunning = true;
						reader.ttsPaused = false;
						if(reader.ttsPanel != null){
							reader.ttsPanel.updatePlayState(reader.ttsRunning, false, reader.ttsRunning);
						}
					} else if (playstate == PcmPlayer.PLAY_STATE.STOPED) {// Playing again after a stop starts over
						// The player is stopped before playing, so playback starts over.
						reader.stopTts();
						reader.playTts();
					}
				}
			}
			break;
		case TTSMOREBUTTON:
			if(reader.ttsPanel != null){
				reader.ttsPanel.showMore();
			}
			break;
		case TTSFINISHBUTTON:
			reader.stopTts();
			// The finish panel is shown only while the popup is already open. The menu is then
			// hidden.
			if (reader.menuController != null && reader.menuController.popupWindow != null && reader.menuController.popupWindow.isShowing()) {
				reader.menuController.showPanel(reader.ttsPanel, ReaderButton.TTSFINISHBUTTON);
			}
			if(reader.menuController != null && !reader.menuController.isHidden()){
        		reader.menuController.hide();
        	}
			break;
		case TTS_LOCAL:
			reader.switchTtsMode(false);
			break;
		case TTS_ONLINE:
			reader.switchTtsMode(true);
			break;
		default:
			break;
		}
		// The bar and panel are refreshed after every button, including ones not handled above.
		reader.refreshTtsBar();
		if (reader.ttsPanel != null) {
			reader.ttsPanel.refresh();
		}
	}

}
