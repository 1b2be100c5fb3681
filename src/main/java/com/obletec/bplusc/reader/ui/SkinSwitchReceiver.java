/*
 * Broadcast receiver that refreshes the comment activity's UI resources on the skin-switch action
 * and ignores every other action.
 */
package com.obletec.bplusc.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinSwitchReceiver extends BroadcastReceiver {

	final CommentIssue commentIssue;

	SkinSwitchReceiver(CommentIssue commentIssue) {
		super();
		this.commentIssue = commentIssue;
	}

	public void onReceive(Context context, Intent intent) {
		if ("SKIN_SWITCH_BROADCASTcom.beldetix.client"
				.equals(intent.getAction())) {
			commentIssue.updateUIResource();
		}
	}
}
