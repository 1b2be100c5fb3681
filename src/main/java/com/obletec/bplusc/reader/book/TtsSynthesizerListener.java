/*
 * Receives playback events from the speech synthesizer player and keeps the reader's
 * text-to-speech state and display in step. Progress events highlight the spoken range on the
 * page, and the first progress after a pause marks playback as resumed and shows the notification.
 * When an utterance ends, the listener stops, moves on to the next page's text, or handles the
 * error by switching to local voice, offering a reconnect, showing a loading dialog or passing the
 * code to the reader. It reads and writes BookReader fields such as mIsTtsPaused,
 * mTtsCurrentOffset and ttsNeedsRefresh.
 */
package com.obletec.bplusc.reader.book;

import android.content.res.Resources;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.app.LoadingDialog;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.beldetix.client.R;

class TtsSynthesizerListener implements SynthesizerPlayerListener {

	final BookReader reader;
	
	TtsSynthesizerListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void onBufferPercent(int percent, int beginPos, int endPos, String info) {
    }

	@Override
    public void onEnd(SpeechError error) {
    	// Setting the offset to -1 makes the next progress event redraw the highlight unless its
    	// own offset is also -1.
    	reader.mTtsCurrentOffset = -1;
    	AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), entered");
        // Marked as paused so that onPlayPercent treats the next progress event as a resume and
        // updates the controls.
        reader.mIsTtsPaused = true;
        reader.contentView.refresh();
        reader.ttsMoreView.updateState(false, false, reader.ttsPlaying);
        TtsNotificationManager.getInstance(BookReader.instance).showPlayState();
        // ttsPlaying false means playback was stopped, so nothing follows; a null error means the
        // text finished and reading continues on the next page.
        if(!reader.ttsPlaying) {//is stop
            AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
        } else if(null == error) {//next page
            AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");
            // The count is reset before the new page's text is played and the next block is
            // appended.
            reader.mTtsCount = 0;
            reader.playText(reader.buildPageText(false, false));
            reader.appendNextTtsBlock();
        } else if(reader.isTtsOnline) {
            AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), onlineVoice, error=" + error.getErrorCode() + ", " + error.getErrorDesc());
            // For codes 10204 or 10202, the listener switches to local voice only if the TTS
            // plugin is installed; otherwise it goes on to the loading dialog below.
            if (error.getErrorCode() == 10204 || error.getErrorCode() == 10202) {
            	if (PluginUtils.isTtsInstalled()) {
            		Toast.makeText(reader, R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show();
            		reader.switchTtsMode(false);
            		return;
            	}
			}
            else if(NetworkManager.getInstance(reader.context).isNetworkAvailable() && error.getErrorCode() == 10503) {
				if (null != reader.ttsMoreView) {
					reader.ttsMoreView.setButtonState(ReaderButton.TTS_ONLINE);
				}
    			reader.showConnectRetryDialog(true);
            	return;
            }
            
            // Reached for other online errors. Offline, the dialog shows a network error; online,
            // it is shown and the code is sent to the reader. A missing resource while building
            // the dialog is printed and ignored.
            try {
				reader.ttsLoadingDialog = new LoadingDialog(BookReader.instance, false, false);
				if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
					reader.ttsLoadingDialog.showNetworkError();
				} else {
					reader.ttsLoadingDialog.show();
					reader.sendErrorMessage(error.getErrorCode());
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
        } else {
        	AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), localVoice, error=" + error.getErrorCode() + ", " + error.getErrorDesc());
        	// For local voice, code 11202 leads to a licence check; any other code goes to
        	// sendErrorMessage.
        	if(null != error && error.getErrorCode() == 11202) {
    			reader.checkSpeechLicence();
    		} else {
    			reader.sendErrorMessage(error.getErrorCode());
    		}
        }
    }

	@Override
    public void onPlayBegin() {
        // Playback start and pause only redraw the content view and log, leaving all TTS state
        // unchanged.
        reader.contentView.refresh();
        AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onPlayBegin(), entered");
    }

    @Override
    public void onPlayPaused() {
        AppLogger.debug("TTSPlayer", "BookReader.mSynListener.onPlayPaused(), entered");
        reader.contentView.refresh();
    }

    @Override
    public void onPlayPercent(float percent, int beginPos, int endPos) {
    	try {
    		// Only the first progress event after a pause updates the controls and notification,
    		// because the flag is cleared here.
    		if (reader.ttsMoreView != null && reader.mIsTtsPaused) {
                reader.mIsTtsPaused = false;
                reader.ttsMoreView.updateState(true, reader.mIsTtsPaused, reader.ttsPlaying);
                TtsNotificationManager.getInstance(reader.context).show();
            }
            if (reader.mTtsHelper != null) {
				// The page offset comes from the TTS helper, given the current page, the percent,
				// the player's range and the highlight mode.
				int offset = reader.mTtsHelper.computeOffset(reader.currentPage, percent, beginPos, endPos, BookReader.ttsHighlightWord);
				// With word highlighting the player's beginPos to endPos range is passed as is;
				// otherwise the span is moved to start at the computed offset.
				if (BookReader.ttsHighlightWord) {
					reader.contentView.highlightRange(offset, beginPos, endPos, BookReader.ttsHighlightWord);
				} else {
					// Example: offset 120, beginPos 30 and endPos 45 give offsetEnd 135, a span of
					// the same length 15 starting at 120.
					int offsetEnd = offset + endPos - beginPos;
					// The highlight is redrawn only when the offset changes, so repeated progress
					// events for one block draw it once; ttsNeedsRefresh forces one redraw and is
					// then cleared.
					if(reader.mTtsCurrentOffset != offset || reader.ttsNeedsRefresh) {
						reader.mTtsCurrentOffset = offset;
						reader.contentView.highlightRange(offset, offset, offsetEnd, BookReader.ttsHighlightWord);
						if (reader.ttsNeedsRefresh) {
							reader.ttsNeedsRefresh = false;
						}
					}
				}
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void onPlayResumed() {
    }
	
}
