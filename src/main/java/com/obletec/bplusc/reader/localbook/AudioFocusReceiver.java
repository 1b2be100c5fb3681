package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio focus lost or regained by another player: reading aloud pauses or goes on.
 */
class AudioFocusReceiver extends BroadcastReceiver {
    final LocalBookReader reader;

    AudioFocusReceiver(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        reader.onAudioFocusBroadcast(context, intent);
    }
}
