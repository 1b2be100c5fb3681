/*
 * Makes the audio-focus calls for the focus manager, reading and writing the manager's shared
 * audio manager and listener fields. The manager's audio manager must be set before a request, or
 * the request reports not granted.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;
import android.widget.FrameLayout;

import com.obletec.bplusc.logging.AppLogger;

class AudioFocusView extends FrameLayout
{
    public AudioFocusView(AudioFocusManager afm, Context c)
    {
        super(c);
        manager = afm;
    }

    public boolean requestAudioFocus()
    {
        boolean granted = false;

        /* the following is a API above 8 */
        if (manager.audioManager != null)
        {
            // Asks for lasting focus on the music stream; only a granted result counts as success.
            int result = manager.audioManager.requestAudioFocus(manager.focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                granted = true;
            }
            else
            {
                granted = false;
            }
        }
        return granted;
    }

    public void createFocusListener()
    {
        // Stored on the manager, so later request and abandon calls pass this same listener
        // instance.
        manager.focusListener = new AudioFocusChangeHandler(this);
    }

    public void abandonFocus()
    {
    	if(manager.audioManager != null) {
    		AppLogger.info("ListeningBook", "AudioFocusManager  abandonAudioFocus enter");
    		manager.audioManager.abandonAudioFocus(manager.focusListener);
    		// Clearing the field makes a second abandon do nothing and makes the manager look the
    		// service up again on its next request.
    		manager.audioManager = null;
    	}
    }

    final AudioFocusManager manager;
}
