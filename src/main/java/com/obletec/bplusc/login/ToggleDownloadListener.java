/*
 * Flips the alert's no-prompt checkbox on each click, stores the new state as the offline download
 * remind preference and commits it.
 */
package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;

class ToggleDownloadListener implements View.OnClickListener {
	final OfflineDownloadAlert alert;

	ToggleDownloadListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onClick(View v) {
		// setChecked notifies any OnCheckedChangeListener on the box, so a DownloadCheckedListener
		// attached there would write the same value again.
		if (alert.noPromptCheckBox.isChecked()) {
				alert.noPromptCheckBox.setChecked(false);
				ReaderPreferences.setOfflineDownloadRemind(false);
		} else {
			alert.noPromptCheckBox.setChecked(true);
			ReaderPreferences.setOfflineDownloadRemind(true);
		}
		ReaderPreferences.commit();
	}
}
