/*
 * Routes the reader's toolbar clicks to actions on the shared BookReader, whose fields these
 * methods read and write directly. onItemClick builds each popup panel on first use and keeps it
 * on the reader. It refreshes the panel only when that panel is not already the open popup, then
 * hands it to toolsBar.showPanel. onItemClickChecked hides any popup first, then starts
 * login-gated network actions, opens the chapter list or runs the exit check. onToggle moves the
 * bookmark container's top margin as the bars show or hide.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.BookmarkLoader;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.iflytek.record.PcmPlayer;
import com.beldetix.client.R;

class BookToolbarListener implements BarClickListener {
	final BookReader reader;

	BookToolbarListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onItemClick(ReaderButton item) {
		switch (item) {
		case PROGRESSBUTTON:
			reader.startTrackOnEvent("book_click_progress", "");
			// The progress bar is built once and reused on later clicks, so display metrics and
			// the progress listener are set only here.
			if (null == reader.mProgressBar) {
				reader.mProgressBar = new BookScrollableIndicatorBar(reader);
				reader.mProgressBar.setDisplayMetrics(reader.displayMetrics.widthPixels,
						reader.displayMetrics.density);
				reader.mProgressBar.setProgressListener(reader.progressBarListener);
			}

			// Refresh only when this panel is not already the open popup. Clearing mPendingTool
			// and mLastTool and disabling reset means a reset has nothing to restore until the
			// seek bar is used again.
			if (!(reader.toolsBar.isPopupShowing() && reader.toolsBar.getCurrentPanel() == item)) {
				reader.mProgressBar.updateFromPageInfo(reader.currentPage,
						reader.hasChapterProgress(), reader.nightMode);
				reader.mPendingTool = null;
				reader.mLastTool = null;
				reader.mProgressBar.setResetEnabled(false);
			}
			reader.toolsBar.showPanel(reader.mProgressBar, item);
			break;
		case DISPLAYBUTTON:
			reader.startTrackOnEvent("book_click_display", "");
			if (null == reader.readerDisplaySettingView) {
				reader.readerDisplaySettingView = new ReaderDisplaySettingView(
						reader);
				reader.readerDisplaySettingView.applySettings(reader.textScale,
						reader.flipType, reader.dayMode);
				reader.readerDisplaySettingView
						.setSettingListener(reader.displaySettingListener);
				// When brightness was already adjusted, the newly built view gets its light up and
				// light down buttons disabled.
				if (reader.brightnessAdjusted) {
					reader.readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTUP,
							false);
					reader.readerDisplaySettingView.setButtonEnabled(ReaderButton.LIGHTDOWN,
							false);
				}
			}

			if (!(reader.toolsBar.isPopupShowing() && reader.toolsBar.getCurrentPanel() == item)) {
				// Font size and brightness are re-read only while brightnessAdjusted is false.
				if (!reader.brightnessAdjusted) {
					reader.adjustFontSize();
					reader.adjustBrightness();
				}
				if (null != reader.readerDisplaySettingView) {
					reader.readerDisplaySettingView.refresh();
					reader.readerDisplaySettingView
							.updateDisplaySettings(reader.contentView.currentFontName);
				}
			}
			reader.toolsBar.showPanel(reader.readerDisplaySettingView, item);
			break;
		case MOREBUTTON:
			if (null == reader.moreView) {
				reader.moreView = new MoreView(reader);

				// Only charge mode "1", compared ignoring case, shows the present button. Any
				// other value, including null, hides it.
				if ("1".equalsIgnoreCase(reader.chargeMode)) {
					reader.moreView.setButtonVisibility(ReaderButton.PRESENTBUTTON,
							View.VISIBLE);
				} else {
					reader.moreView.setButtonVisibility(ReaderButton.PRESENTBUTTON,
							View.GONE);
				}

				// 默认显示“发表书评”
				reader.moreView.setButtonVisibility(
						ReaderButton.COMMENTBUTTON,
						View.VISIBLE);
				reader.moreView.setButtonClickListener(reader.moreMenuListener);
			}
			// The user's shelf decides whether notes can be written (BookmarkListCallback).
			new BookmarkLoader(reader, new BookmarkListCallback(reader));
			reader.toolsBar.showPanel(reader.moreView, item);
			break;
		case TTSBUTTON: {
			reader.startTrackOnEvent("book_click_readAlou", "");
			reader.startTtsService();
			// The first-read flag is cleared and committed before anything is shown, so later
			// clicks go straight to the TTS panel even if the dialog is dismissed.
			if (ReaderPreferences.isTtsFirstRead()) {
				ReaderPreferences.setTtsFirstRead(false);
				ReaderPreferences.commit();

				// If the TTS plugin is missing, a dialog opens instead. Confirm opens TTS
				// management and cancel just shows the TTS panel; both dismiss the dialog.
				if (PluginUtils.isTtsInstalled()) {
					reader.showTtsPanel();
				} else {
					TtsFirstReadDialog dialogContainer = new TtsFirstReadDialog(
							reader);
					final ReaderDialog readerDialog = new ReaderDialog(
							reader, 0, 2);
					readerDialog
							.setContent(dialogContainer)
							.setPositiveButton(
									com.beldetix.client.R.string.tts_first_read_dialog_ok,
									new ReaderDialogConfirmListener(
											this, readerDialog))
							.setNegativeButton(
									com.beldetix.client.R.string.tts_first_read_dialog_cancel,
									new ReaderDialogCancelListener(
											this, readerDialog));
					readerDialog.setCancelable(true);
					readerDialog.show();
				}
			} else {
				reader.showTtsPanel();
			}
			break;
		}
		case DAYMODEBUTTON:
			// The event logged names the mode being switched to: night when the night theme is
			// currently off.
			if (!ReaderPreferences.isNightTheme()) {
				reader.startTrackOnEvent("book_click_night",
						"");
			} else {
				reader.startTrackOnEvent("book_click_day", "");
			}

			reader.toolsBar.hidePopup();
			// The skin switch broadcast is sent only when setNightMode reports a change. The night
			// mode dialog and the flip reset run either way.
			if (reader.setNightMode(!reader.nightMode)) {
				final Intent intent = new Intent(
						"SKIN_SWITCH_BROADCASTcom.beldetix.client");
				reader.context.sendBroadcast(intent);
			}
			reader.showNightModeDialog();
			reader.resetPageFlip();
			break;
		}
	}

	@Override
	public void onItemClickChecked(ReaderButton item, boolean clicked) {
		reader.toolsBar.hidePopup();
		switch (item) {
		// The network is checked before login, so offline only a toast appears and no login
		// callback runs. DOWNLOAD below uses the same downloadLoginCallback.
		case ADDBOOKMARK:
			reader.startTrackOnEvent("book_click_downIcon", "");
			if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
				LoginHelper.login(reader, reader.downloadLoginCallback);
			} else {
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		case COLLECTION:
			reader.startTrackOnEvent("book_click_favIcon", "");
			if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
				LoginHelper.login(reader, reader.favoriteLoginCallback);
			} else {
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		case CHAPTERANDBOOKMARK:
			reader.startTrackOnEvent("book_click_listIcon", "");
			// The chapter list is made visible before the content layout opens to reveal it.
			reader.chapterListView.setVisibility(View.VISIBLE);
			reader.contentLayout.open();
			break;
		case DOWNLOAD:
			if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
				LoginHelper.login(reader, reader.downloadLoginCallback);
			} else {
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		case LEAVEREADERPAGE:
			reader.checkExitDialog();
			break;
		}

	}

	@Override
	public void onToggle(boolean visible) {
		// The bookmark container's top margin becomes 0 while the bars are visible and minus the
		// status bar height while they are hidden. For example, a 24 px status bar gives -24 when
		// hidden.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reader.addBookmarkView.wholeContainer
				.getLayoutParams();
		int topMargin = params.topMargin;
		int newTopMargin = visible ? 0
				: ReaderPreferences.getStatusBarHeight();

		if (!visible) {
			newTopMargin = -newTopMargin;

			// Hiding the bars while TTS is playing or initialising brings the TTS panel back and
			// puts the bottom bar in TTS mode.
			if (reader.ttsPlaying && reader.ttsPlayer != null) {
				final PcmPlayer.PLAY_STATE state = reader.ttsPlayer.getState();
				if (state == PcmPlayer.PLAY_STATE.PLAYING || state == PcmPlayer.PLAY_STATE.INIT) {
					reader.showTtsPanel();
					reader.toolsBar.setBottomBarMode(ReaderButton.TTSBUTTON);
				}
			}
		}
		params.setMargins(params.leftMargin, newTopMargin, params.rightMargin,
				params.bottomMargin);
		reader.addBookmarkView.wholeContainer.setLayoutParams(params);
	}
}
