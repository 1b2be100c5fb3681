/*
 * Each click flips the activity's voiceOn flag, swaps the button image to match the new state, and
 * saves the new value through ReaderPreferences.
 */
package com.obletec.bplusc.shakelottery;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class VoiceToggleListener implements View.OnClickListener {
	final ShakelotteryActivity activity;

	VoiceToggleListener(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.voiceOn) {
			activity.voiceOn = false;
			activity.voiceImage.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.voice_imagebg));
		} else {
			activity.voiceOn = true;
			activity.voiceImage.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.close_voice));
		}
		// The value is saved after the flip so the stored setting matches the new state, and
		// commit is needed to write it out.
		ReaderPreferences.setVoicePlay(activity.voiceOn);
		ReaderPreferences.commit();
	}
}// end class VoiceToggleListener
