/*
 * When a track finishes, marks the book player completed and posts message 1 to the holder's
 * handler; pending 1s are removed first, so only one stays queued.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

class CompletionHandler implements android.media.MediaPlayer.OnCompletionListener
{

    CompletionHandler(MediaPlayerHolder owner)
    {
        this.owner = owner;
    }

    public void onCompletion(MediaPlayer mp)
    {
        if (owner.handler != null)
        {
            owner.owner.completed = true;
            owner.handler.removeMessages(1);
            owner.handler.sendMessage(owner.handler.obtainMessage(1));
        }
    }

    final MediaPlayerHolder owner;
}
