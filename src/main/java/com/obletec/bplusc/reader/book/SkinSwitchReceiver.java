/*
 * Broadcast receiver that reloads NoteIssue's UI resources when the skin-switch action arrives,
 * matching the action name case-insensitively; any other action is ignored.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SkinSwitchReceiver extends BroadcastReceiver {

    final NoteIssue noteIssue;

    SkinSwitchReceiver(NoteIssue noteIssue) {
        super();
        this.noteIssue = noteIssue;
    }

    public void onReceive(Context context, Intent intent) {
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client"
                .equalsIgnoreCase(intent.getAction())) {
            this.noteIssue.updateUIResource();
        }
    }
}
