/*
 * Stores the media player's buffering percent in the shared playback state, then broadcasts a
 * buffer-update action so listeners can read the new value.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

/**
 * 缓冲的监听
 * 
 *
 */
class BufferingUpdateHandler implements android.media.MediaPlayer.OnBufferingUpdateListener
{

    BufferingUpdateHandler(MediaPlayerHolder owner)
    {
        super();
        this.owner = owner;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        PlaybackState.bufferPercent = percent;
        owner.owner.sendBroadcastAction("com.beldetix.client.listeningbook.bufferupdate");
    }

    final MediaPlayerHolder owner;
}
