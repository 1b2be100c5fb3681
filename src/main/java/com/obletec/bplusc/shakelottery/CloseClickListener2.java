/*
 * On click, closes the shake screen by finishing the activity, then stops accelerometer updates so
 * no further shake is reported.
 */
package com.obletec.bplusc.shakelottery;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
	final ShakelotteryActivity activity;

	CloseClickListener2(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.shakeDetector.unregisterSensor();
	}
}// end class CloseClickListener2
