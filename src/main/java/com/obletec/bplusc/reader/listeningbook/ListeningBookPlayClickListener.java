package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.logging.AppLogger;

/**
 * Toggles play or pause. Audio focus is requested only when playback is about to start.
 */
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
        if (!activity.isOnlineBook)
        {    
            // A manual press overrides an earlier interruption.
            if (activity.localPlayer.interrupted)
            {
                activity.localPlayer.interrupted = false;
              
            }
            
            if(!(activity.localPlayer.isPlaying()))
            {
                // If focus is refused, the click does nothing more, not even resetting the menu
                // timer.
                if(!AudioFocusManager.getInstance(activity).requestAudioFocus())
                {
                    AppLogger.info(TAG, "can't get audio focus");
                    return;
                }
            }
            
            
            activity.togglePlayback();

            activity.playingIndicator.setVisibility(view.VISIBLE);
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
            activity.playingIndicator.setVisibility(view.VISIBLE);
        }
   
        activity.menuTimer.reset(false);
    }

}
