/*
 * Play/pause handler for the listening screen. It first records a tracking event, then picks the
 * offline or online player by isOnline. When that player is not playing, it asks AudioFocusManager
 * for audio focus before toggling, and gives up on refusal. Pausing a playing player toggles at
 * once without asking for focus.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.logging.AppLogger;

class ListeningBookPlayClickListener implements View.OnClickListener
{

    private static final String TAG = "ListeningBook";

    final ListeningBookActivity activity;

    ListeningBookPlayClickListener(ListeningBookActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startTrackOnEvent("list_playOrPause", "");
        if (!activity.isOnline)
        {    
            
            if(!(activity.offlinePlayer.isPlaying()))
            {
                // Focus is requested only when playback is about to start; a refusal is logged and
                // the tap changes nothing else.
                if(!AudioFocusManager.getInstance(activity).requestAudioFocus())
                {
                    AppLogger.info(TAG, "can't get audio focus");
                    return;
                }
            }
            
            
            activity.togglePlay();
        }
        else
        {    
            if(!(activity.onlinePlayer.isPlaying()))
            {
                if(!AudioFocusManager.getInstance(activity).requestAudioFocus())
                {
                    AppLogger.info(TAG, "can't get audio focus");
                    return;
                }
            }
            
            activity.onlinePlayer.togglePlay();
        }
    }

}
