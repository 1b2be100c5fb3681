/*
 * Keeps the offline download remind preference equal to the alert's no-prompt checkbox and commits
 * it on every change.
 */
package com.obletec.bplusc.login;

import android.widget.CompoundButton;

import com.obletec.bplusc.preferences.ReaderPreferences;

class DownloadCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final OfflineDownloadAlert alert;

	DownloadCheckedListener(OfflineDownloadAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean state) {
		// The box is read directly instead of the state argument; after a change both give the
		// same value.
		if (alert.noPromptCheckBox.isChecked()) {
			ReaderPreferences.setOfflineDownloadRemind(true);
		} else {
			ReaderPreferences.setOfflineDownloadRemind(false);
		}
		ReaderPreferences.commit();
	}
}
