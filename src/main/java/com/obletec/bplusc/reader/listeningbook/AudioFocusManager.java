package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.obletec.bplusc.logging.AppLogger;

/**
 * 音频焦点控制
 *
 */
public class AudioFocusManager
{

    /**
     * Not synchronized. The application context of the first context passed is kept for the
     * singleton's lifetime, and later contexts are ignored.
     */
    public static AudioFocusManager getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new AudioFocusManager(c != null ? c.getApplicationContext() : null);
        }
        return instance;
    }

    /**
     * 在构造方法中需要给 Context context 赋值，这样AudioFocusView才有值
     * @param c
     */
    private AudioFocusManager(Context c)
    {
        context = c;
        // Audio focus exists from API 8. Below that, no listener is created and requestAudioFocus
        // reports true.
        if (android.os.Build.VERSION.SDK_INT > 7)
        {
            // The view only installs focusListener on this manager. All state lives in the
            // manager's fields.
            AudioFocusView afv = new AudioFocusView(this, context);
            afv.createFocusListener();
        }
    }

    void sendBroadcastAction(String action)
    {
        Intent intent = new Intent(action);
        if (context != null)
        {
            context.sendBroadcast(intent);
        }
    }

    public boolean requestAudioFocus()
    {
        AppLogger.info("ListeningBook", "AudioFocusManager requestAudioFocus enter...");
        boolean granted = true;
        // 获取 AudioManager 以申请音频焦点
        if (android.os.Build.VERSION.SDK_INT > 7)
        {
            if (audioManager == null)
            {
                // abandonFocus clears audioManager, so it is fetched again on the first request
                // after each release.
                audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            }
            // A fresh view per call is enough because it reads and writes only this manager's
            // fields.
            AudioFocusView afv = new AudioFocusView(this, context);
            granted = afv.requestAudioFocus();
        }
        return granted;
    }

    public void releaseAudioFocus()
    {
        if (android.os.Build.VERSION.SDK_INT > 7)
        {
            AudioFocusView afv = new AudioFocusView(this, context);
            afv.abandonFocus();
        }
    }

    /** The readers' other names for releaseAudioFocus. */
    public void abandonAudioFocus()
    {
        releaseAudioFocus();
    }

    public void release()
    {
        releaseAudioFocus();
    }

    // for request audio focus
    AudioManager audioManager;
    // for request audio focus
    AudioManager.OnAudioFocusChangeListener focusListener;
    Context context;
    private static AudioFocusManager instance = null;

}
