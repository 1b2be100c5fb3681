/*
 * Handles media player errors for a holder by showing a toast and posting message 0, which makes
 * the book player mark itself unprepared and broadcast an exception.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

class ErrorHandler implements android.media.MediaPlayer.OnErrorListener
{

    ErrorHandler(MediaPlayerHolder owner)
    {
        this.owner = owner;
    }

    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // The server died: the shared player is replaced, and returning true stops the completion
        // listener from firing.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
            // The shared holder is released and replaced with a new one built for the same book
            // player and context, so later calls use a fresh media player.
            if (owner.mediaPlayer != null)
            {
                BookPlayer.player.release();
            }
            BookPlayer.player = new MediaPlayerHolder(owner.owner, owner.owner.context);
            if (owner.owner.context != null)
            {
                Toast.makeText(owner.owner.context, R.string.service_start_error_msg, Toast.LENGTH_SHORT).show();
            }
            if (owner.handler != null)
            {
                owner.handler.sendMessage(owner.handler.obtainMessage(0));
            }
            return true;
        } else
        if (!owner.owner.isActivityActive())
        {
            AppLogger.error("ListeningBook", "errorlistener");
            if (owner.owner.context != null)
            {
                Toast.makeText(owner.owner.context, R.string.timeout_exception, Toast.LENGTH_SHORT).show();
            }
            if (owner.handler != null)
            {
                owner.handler.sendMessage(owner.handler.obtainMessage(0));
            }
        }
        return false;        
    }

    final MediaPlayerHolder owner;
}
