package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

/**
 * What the players share with the listening screen: how much of the stream is buffered, and the
 * time format of the progress labels.
 */
final class PlaybackState {
    /** Percent of the current track already buffered, 0 to 100. */
    static int bufferPercent;

    private PlaybackState() {
    }

    /**
     * seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    static String formatTime(Context context, long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }
}
