/*
 * When preparation finishes, sets the holder's prepared flag and posts message 2 so the book
 * player resumes and seeks; pending 2s are removed first.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

class PreparedHandler
    implements android.media.MediaPlayer.OnPreparedListener
{

    PreparedHandler(MediaPlayerHolder owner)
    {
        this.owner = owner;
    }

    public void onPrepared(MediaPlayer mp)
    {
        owner.prepared = true;
        if (owner.handler != null)
        {
            owner.handler.removeMessages(2);
            owner.handler.sendMessage(owner.handler.obtainMessage(2));
        }
    }

    final MediaPlayerHolder owner;
}
