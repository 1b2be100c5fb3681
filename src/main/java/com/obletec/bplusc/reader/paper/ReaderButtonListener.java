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

/**
 * Handles clicks on the paper reader's bottom bar.
 */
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
			// The display panel is built once and reused. Brightness buttons are disabled only if
			// brightness is locked when it is first built.
			if (reader.displaySettingView == null) {
				reader.displaySettingView = new ReaderDisplaySettingView(reader);
				reader.displaySettingView.setListener(reader.settingListener);
				reader.displaySettingView.setExpanded(false);
				if (reader.brightnessLocked) {
					reader.displaySettingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
					reader.displaySettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
				}
			}
			// A second click while this panel is already showing skips reapplying settings.
			// Otherwise font size and brightness are reapplied, but neither is when brightness is
			// locked.
			if (reader.menuController.isShowing()
					&& reader.menuController.getCurrentButton() == ReaderButton.DISPLAYBUTTON ) {// This button has been selected
				
			} else {
				if(!reader.brightnessLocked){
				reader.applyFontSize();
				reader.applyBrightness();
				}
			}
			reader.menuController.showPanel(reader.displaySettingView,
					ReaderButton.DISPLAYBUTTON);
			break;
		case TTSBUTTON:
			// The first-read flag is cleared and committed before anything else, so the dialog
			// appears at most once, however it is closed.
			if (ReaderPreferences.isTtsFirstRead()) {
				ReaderPreferences.setTtsFirstRead(false);
				ReaderPreferences.commit();
				if (PluginUtils.isTtsInstalled()) {
					reader.startTts();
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
				reader.startTts();
			}
			break;
		case SHAREBUTTON:
			// The menu is hidden first, even when there is no paper or no network.
			reader.menuController.showPanel(null,
					ReaderButton.SHAREBUTTON); // hidden menu
			if (reader.currentPaper != null) {
				// Sharing and commenting need a current paper and a network. checkLogin gets the
				// action to run.
				if (PaperUtils.isNetworkAvailable(MnPaperReader.appContext)) {
					LoginHelper.checkLogin(MnPaperReader.appContext,
							reader.shareAction);
				} else {
					Toast.makeText(MnPaperReader.appContext,
							reader.getString(R.string.network_error_hint),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case COMMENTBUTTON:
			reader.menuController
					.showPanel(null, ReaderButton.COMMENTBUTTON); // Hide menu
			if (reader.currentPaper != null) {
				if (PaperUtils.isNetworkAvailable(MnPaperReader.appContext)) {
					LoginHelper.checkLogin(MnPaperReader.appContext,
							reader.commentAction);
				} else {
					Toast.makeText(MnPaperReader.appContext,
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
