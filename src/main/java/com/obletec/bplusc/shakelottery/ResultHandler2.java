/*
 * Runs when the delayed shake message arrives, whatever its contents. It opens ResultDialog with
 * the activity's redirect URL and unlocks the controls and the back key that the shake had locked.
 */
package com.obletec.bplusc.shakelottery;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ResultHandler2 extends Handler {
	final ShakelotteryActivity activity;

	ResultHandler2(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.startActivity(new Intent(activity, ResultDialog.class).putExtra("URL", this.activity.redirectUrl));
		activity.backButton.setClickable(true);
		activity.abstractImage.setClickable(true);
		activity.voiceImage.setClickable(true);
		activity.blockBack = false;
	}
}// end class ResultHandler2
