/*
 * Turns system audio-focus changes into app broadcasts. Both kinds of transient loss and a
 * permanent loss broadcast the lose-focus action, and a gain broadcasts the get-focus action; any
 * other change code is ignored. The audio manager, context and listener are all reached through
 * the focus view's manager.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Activity;
import android.media.AudioManager;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;

/**
 * 听书获取焦点
 *
 */
class AudioFocusChangeHandler implements AudioManager.OnAudioFocusChangeListener
{
    final AudioFocusView focusView;

    AudioFocusChangeHandler(AudioFocusView focusView)
    {
        this.focusView = focusView;
    }

    public void onAudioFocusChange(int focusChange)
    {
        // A duck-allowed loss is treated the same as a transient loss, so a lose-focus broadcast
        // goes out and there is no volume change here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        {
            AppLogger.info("ListeningBook", "AudioFocusManager  AUDIOFOCUS_LOSS temp");
            focusView.manager.sendBroadcastAction("com.beldetix.client.linsteningbook.audiofocusManager.losefocus");
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
        {
            AppLogger.info("ListeningBook", "AudioFocusManager  regain focus");
            focusView.manager.sendBroadcastAction("com.beldetix.client.linsteningbook.audiofocusManager.getfocus");
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
        {

            // On a permanent loss, focus is given back only when the manager's context is not one
            // of the two reader activities; in every case the lose-focus broadcast still goes out.
            if (!(((Activity) focusView.manager.context instanceof BookReader) || ((Activity) focusView.manager.context instanceof LocalBookReader)))
            {
                focusView.manager.audioManager.abandonAudioFocus(focusView.manager.focusListener);
            }

            AppLogger.info("ListeningBook", "AudioFocusManager  AUDIOFOCUS_LOSS permanent");
            focusView.manager.sendBroadcastAction("com.beldetix.client.linsteningbook.audiofocusManager.losefocus");
        }
        
    }
}
