/*
 * When the search control is clicked, hands the activity's listener to the notification
 * dispatcher, but only while the bookshelf tab is shown.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class LocalSearchClickListener implements View.OnClickListener {

	final LocalMainActivity activity;
	
	LocalSearchClickListener(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isBookShelfShown()) {
			activity.getNotificationDispatcher().notifyListener(activity.listener);
		}
	}

}
