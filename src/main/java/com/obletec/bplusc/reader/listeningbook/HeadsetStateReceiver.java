/*
 * Pauses playback when headphones are unplugged and resumes it when they are plugged back in, but
 * only while pausedByHeadset is set. That shared flag is set just before a pause here and cleared
 * just before a resume, so only a pause recorded in it is undone. The offline player is used when
 * it exists and isOnline is false; otherwise the online player is used.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.logging.AppLogger;

/**
 * 
 * 耳机状态变化广播接收器
 */
class HeadsetStateReceiver extends BroadcastReceiver {

    final ListeningBookActivity activity;
    
    HeadsetStateReceiver(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equalsIgnoreCase(intent
            .getAction())) {
            // 拔出耳机控制
            AppLogger.info("ListeningBook", "headset unplugin");
            // Offline playback is toggled through activity.togglePlay, while online playback uses
            // the player's own togglePlay.
            if ((activity.offlinePlayer != null)
                && !activity.isOnline) {
                boolean result = activity.offlinePlayer.isPlaying();
                // The pause happens only if the player is playing, so an unplug while already
                // paused leaves the flag unchanged.
                if (result) {
                	activity.pausedByHeadset = true;
                	activity.togglePlay();
                }
            } else if (activity.onlinePlayer != null) {
                boolean result = activity.onlinePlayer.isPlaying();
                if (result) {
                	activity.pausedByHeadset = true;
                	activity.onlinePlayer.togglePlay();
                }
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equalsIgnoreCase(intent.getAction())) {
            // 插入了耳机之后，如果是之前插入了又拔出的，则重新播放
        	if (activity.pausedByHeadset) {
                // state defaults to -1 when the extra is missing. Only 1 resumes, so -1 or 0
                // leaves playback paused and the flag set.
                int state = intent.getIntExtra("state", -1);
                AppLogger.debug("ListeningBook", "headset plug: "
                    + (state == 1 ? "plugin" : "plugout"));

                // 1表示插入耳机，0表示拔出耳机
                if (state == 1) 
                {
                    if ((activity.offlinePlayer != null) && !activity.isOnline) {
                        boolean result = activity.offlinePlayer.isPlaying();
                        if (!result) {
                        	activity.pausedByHeadset = false;
                        	activity.togglePlay();
                        }
                    } else if (activity.onlinePlayer != null) {
                        boolean result = activity.onlinePlayer.isPlaying();
                        if (!result) {
                        	activity.pausedByHeadset = false;
                        	activity.onlinePlayer.togglePlay();
                        }
                    }
                }
        	}
        }
    }
}
