/*
 * Handles the local reader's tool bar buttons. onItemClick builds the progress and display panels
 * on first use and refreshes them only when the tapped panel is not already showing. It then hands
 * them to toolsBar.showPanel. It also starts TTS, with a prompt on first use, and flips night
 * mode. onItemClickChecked closes any popup before opening the chapter list or finishing the
 * reader, and onToggle moves the root layout by the status bar height.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.TtsNotificationManager;
import com.obletec.bplusc.reader.book.BookScrollableIndicatorBar;
import com.obletec.bplusc.reader.book.TtsFirstReadDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.plugin.PluginUtils;
import com.iflytek.record.PcmPlayer;
import com.beldetix.client.R;

class LocalBookReaderBottomBarListener implements BarClickListener
{

	private static final String TAG = "LocalBookReader";

	final LocalBookReader reader;
	
	LocalBookReaderBottomBarListener(LocalBookReader reader)
	{
		this.reader=reader;
	}

	@Override
	public void onItemClick(final ReaderButton button)
	{
		AppLogger.info(TAG, "onBottomBarChecked() type = " + button);
		switch (button)
		{
			case PROGRESSBUTTON:
				if (reader.progressBar == null)
				{
					reader.progressBar = new BookScrollableIndicatorBar(reader);
					reader.progressBar.setScreenMetrics(reader.displayMetrics.widthPixels, reader.displayMetrics.density);
					reader.progressBar.setListener(reader.seekBarListener);
					
				}

				// Binding and clearing both seek bar states happen only when this panel is newly
				// shown, so tapping the open panel again does not reset it. Clearing the states
				// makes the next drag in LocalBookReaderSeekListener save the reading position
				// again.
				if (!reader.toolsBar.isPopupShowing() || reader.toolsBar.getCurrentPanel() != button)
				{

					reader.progressBar.bind(reader.currentChapter, false, reader.showProgressHint);

					reader.lastSeekBarState = reader.seekBarState = null;

					reader.progressBar.setSeeking(false);
				}
				reader.toolsBar.showPanel(reader.progressBar, button);
				break;
			case DISPLAYBUTTON:
				if (reader.settingView == null)
				{
					reader.settingView = new ReaderDisplaySettingView(reader);
					reader.settingView.init(reader.fontScale, reader.flipMode, reader.themeIndex);
					reader.settingView.setListener(reader.pageChangeListener);

					// Brightness buttons are disabled at creation when brightness is automatic; a
					// panel that is already built is not checked again.
					if (reader.autoBrightness)
					{
						reader.settingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
						reader.settingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
					}
				}

				if (!reader.toolsBar.isPopupShowing() || reader.toolsBar.getCurrentPanel() != button)
				{

					if (!reader.autoBrightness)
					{
						reader.updateFontSizeButtons();
						reader.updateBrightnessButtons();
					}

					if (reader.settingView != null)
					{
						reader.settingView.refresh();
						reader.settingView.setPageConfig(reader.contentView.pageConfig);
					}
				}

				reader.toolsBar.showPanel(reader.settingView, button);
				break;
			case TTSBUTTON:
				reader.attachTtsListener();
				TtsNotificationManager.getInstance(LocalBookReader.instance).setBookName(reader.bookTitle = reader.getBookName());
				// The first-read flag is flipped and committed before anything is shown, so the
				// prompt comes up on one press only; with the TTS plugin installed the panel opens
				// at once.
				boolean isTtsFirstRead = ReaderPreferences.isTtsFirstRead();
				if (isTtsFirstRead)
				{
					ReaderPreferences.setTtsFirstRead(!isTtsFirstRead);
					ReaderPreferences.commit();
					if (PluginUtils.isTtsInstalled())
					{
						reader.showTtsPanel();
					}
					else
					{
						TtsFirstReadDialog ttsFirstReadDialog = new TtsFirstReadDialog(reader);
						// Confirm and cancel are handled by TtsConfirmClickListener and
						// TtsCancelClickListener, which reach the reader through this listener.
						final ReaderDialog dialog = new ReaderDialog(reader, 0, 2);
						dialog.setContent(ttsFirstReadDialog).setPositiveButton(R.string.tts_first_read_dialog_ok,
								new TtsConfirmClickListener(this, dialog))
								.setNegativeButton(R.string.tts_first_read_dialog_cancel, new TtsCancelClickListener(this, dialog));
						dialog.setCancelable(true);
						dialog.show();
					}
				}
				else
				{
					reader.showTtsPanel();
				}
				break;

			case DAYMODEBUTTON:
				reader.toolsBar.hidePopup();

				// The skin broadcast goes out only when setNightMode returns true, while the theme
				// reload and the tip happen every time.
				boolean nightMode = !reader.nightMode;
				if (reader.setNightMode(nightMode))
				{
					LocalBookReader.instance.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
				}
				reader.reloadTheme();
				reader.showNightModeTip();
				break;

			default:
				break;
		}

	}

	@Override
	public void onItemClickChecked(ReaderButton button, boolean bChecked)
	{
		reader.toolsBar.hidePopup();

		switch (button)
		{
			
			case CHAPTERANDBOOKMARK:
				reader.chapterListPage.setVisibility(View.VISIBLE);
				reader.slidingLayout.open();
				break;

			case LEAVEREADERPAGE:
				reader.finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onToggle(boolean hide)
	{
		// Shown bars get a negative top margin of the status bar height and hidden bars get 0: a
		// 72 px status bar gives -72.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reader.rootLayout.getLayoutParams();
		int topMargin = params.topMargin;
		int margin = hide ? 0 : -ReaderPreferences.getStatusBarHeight();

		// a bar that is shown again brings back the TTS panel while speech is running
		if (!hide && reader.ttsPlaying && reader.synthPlayer != null)
		{
			PcmPlayer.PLAY_STATE state = reader.synthPlayer.getState();
			// Only the PLAYING and INIT states bring the TTS panel back and switch the bottom bar
			// to TTS mode.
			if (state == PcmPlayer.PLAY_STATE.PLAYING || state == PcmPlayer.PLAY_STATE.INIT)
			{
				reader.showTtsPanel();
				reader.toolsBar.setBottomBarMode(ReaderButton.TTSBUTTON);
			}
		}
		params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
		reader.rootLayout.setLayoutParams(params);
	}

}
