/*
 * Relays the notification's play and pause broadcasts to every listener registered with its
 * manager. The start action calls onPlay, the pause action calls onPause, and any other action is
 * ignored.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 处理点击事件，启动/暂停 朗读
 * 
 */
class TtsActionReceiver extends BroadcastReceiver {
	
	final TtsNotificationManager owner;
	
	TtsActionReceiver(TtsNotificationManager owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("action_tts_startcom.beldetix.client".equals(action)) {
			// The listeners live in a HashSet, so the order of calls is not fixed.
			for (TtsActionListener listener : this.owner.listeners) {
				listener.onPlay();
			}
		} else if ("action_tts_pausecom.beldetix.client".equals(action)) {
			for (TtsActionListener listener : this.owner.listeners) {
				listener.onPause();
			}
		}
	}

}
