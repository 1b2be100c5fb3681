package com.obletec.bplusc.shakelottery;

import android.view.View;

/**
 * The lottery's introduction picture: opens the page that describes the lottery.
 */
class AbstractClickListener implements View.OnClickListener {
	final ShakelotteryActivity activity;

	AbstractClickListener(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openDetailPage();
	}
}
