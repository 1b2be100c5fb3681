/*
 * Routes clicks on the reader's toolbar buttons to the MnPaperReader: the display panel,
 * text-to-speech, sharing and comments. The display settings view is built on first use and kept
 * on the reader. Share and comment close the open panel, then, when an article is loaded and a
 * network is available, start a login check with the reader's matching callback, or otherwise show
 * a network error toast. Checked-state and toggle events are ignored.
 */
package com.obletec.bplusc.reader.paper;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.book.TtsFirstReadDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

class ReaderButtonListener implements BarClickListener {
	final MnPaperReader reader;

	ReaderButtonListener(MnPaperReader mnPaperReader) {
		reader = mnPaperReader;
	}

	@Override
	public void onItemClickChecked(ReaderButton position, boolean ischeck) {

	}

	@Override
	public void onItemClick(ReaderButton buttonId) {
		switch (buttonId) {
		case DISPLAYBUTTON:// Is the click of the "Display" button triggered
			// Created once and reused; when system brightness is in use, the light up and light
			// down buttons are disabled.
			if (reader.readerSettingView == null) {
				reader.readerSettingView = new ReaderDisplaySettingView(reader);
				reader.readerSettingView.setListener(reader.pageChangeListener);
				reader.readerSettingView.setExpanded(false);
				if (reader.useSystemBrightness) {
					reader.readerSettingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
					reader.readerSettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
				}
			}
			// Font level and brightness are reapplied only when the display panel is not already
			// the open one and system brightness is off.
			if (reader.toolsBar.isShowing()
					&& reader.toolsBar.getCurrentButton() == ReaderButton.DISPLAYBUTTON ) {// This button has been selected
				
			} else {
				if(!reader.useSystemBrightness){
				reader.applyFontLevel();
				reader.applyScreenBrightness();
				}
			}
			reader.toolsBar.showPanel(reader.readerSettingView,
					ReaderButton.DISPLAYBUTTON);
			break;
		case TTSBUTTON:
			// The first-read flag is cleared and saved before anything else, so the prompt below
			// appears at most once; when the plugin is missing, the dialog's ok opens TTS
			// management and its cancel opens the TTS panel.
			if (ReaderPreferences.isTtsFirstRead()) {
				ReaderPreferences.setTtsFirstRead(false);
				ReaderPreferences.commit();
				if (PluginUtils.isTtsInstalled()) {
					reader.showTtsMorePanel();
				} else {
					TtsFirstReadDialog readerDialogView = new TtsFirstReadDialog(
							reader);
					ReaderDialog ttstDialog = new ReaderDialog(
							reader, 0, 2);
					ttstDialog
							.setContent(readerDialogView)
							.setPositiveButton(
									R.string.tts_first_read_dialog_ok,
									new TtsFirstReadOkClick(this,
											ttstDialog))
							.setNegativeButton(R.string.tts_first_read_dialog_cancel,
									new TtsFirstReadCancelClick(this,
											ttstDialog));
					ttstDialog.setCancelable(true);
					ttstDialog.show();
				}
			} else {
				reader.showTtsMorePanel();
			}
			break;
		case SHAREBUTTON:
			reader.toolsBar.showPanel(null,
					ReaderButton.SHAREBUTTON); // hidden menu
			if (reader.articleData != null) {
				// The article check comes after the panel is closed, so the panel closes even when
				// no article is loaded.
				if (PaperUtils.isNetworkAvailable(MnPaperReader.instance)) {
					LoginHelper.checkLogin(MnPaperReader.instance,
							reader.shareLoginCallback);
				} else {
					Toast.makeText(MnPaperReader.instance,
							reader.getString(R.string.network_error_hint),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case COMMENTBUTTON:
			reader.toolsBar
					.showPanel(null, ReaderButton.COMMENTBUTTON); // Hide menu
			if (reader.articleData != null) {
				if (PaperUtils.isNetworkAvailable(MnPaperReader.instance)) {
					LoginHelper.checkLogin(MnPaperReader.instance,
							reader.openPageLoginCallback);
				} else {
					Toast.makeText(MnPaperReader.instance,
							reader.getString(R.string.network_error_hint),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onToggle(boolean visible) {

	}
}
