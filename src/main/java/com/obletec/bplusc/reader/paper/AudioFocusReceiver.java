package com.obletec.bplusc.reader.paper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio focus lost or regained by another player: reading aloud pauses or goes on.
 */
class AudioFocusReceiver extends BroadcastReceiver {
    final MnPaperReader reader;

    AudioFocusReceiver(MnPaperReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        reader.onAudioFocusBroadcast(context, intent);
    }
}
