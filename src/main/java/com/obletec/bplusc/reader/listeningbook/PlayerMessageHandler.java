/*
 * Acts on the codes the holder's listeners post: 1 for completion, 2 for prepared and 0 for an
 * error. Each case ends with a matching broadcast, and the completion case needs a context.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

/**
 * 接收来自MediaPlayerHolder的消息
 * 
 */
class PlayerMessageHandler extends Handler {

	final BookPlayer player;

	PlayerMessageHandler(BookPlayer player) {
		this.player = player;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		// 播放完成
		case 1:
			if (this.player.context != null) {
				TelephonyManager tm = (TelephonyManager) this.player.context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int state = tm.getCallState();
				// If a call is ringing or active when the track completes, playback is paused
				// before the completion broadcast.
				if (TelephonyManager.CALL_STATE_IDLE != state) {
					this.player.pause();
				}
				this.player
						.sendBroadcastAction("com.beldetix.client.listeningbook.palyedcomplete");
			}

			break;

		// 准备播放
		case 2:
			if (BookPlayer.player != null && BookPlayer.player.isPrepared()) {
				player.resume();
				// Seeks only to a saved position above zero and no later than the duration; for
				// example, 30000 in a 60000 ms track resumes at 30 s.
				if (player.position > 0
						&& player.position <= BookPlayer.player.getDuration()) {
					BookPlayer.player.seekTo(player.position);
				}
			}
			player.sendBroadcastAction("com.beldetix.client.listeningbook.preparedcomplete");
			break;

		// 播放出错
		case 0:
			// Marking the holder unprepared makes queries return -1 or false until the next
			// successful prepare.
			this.player.resetPlayer();
			this.player.sendBroadcastAction("com.beldetix.client.listeningbook.EXCEPTION");
			break;

		}
	}
}
