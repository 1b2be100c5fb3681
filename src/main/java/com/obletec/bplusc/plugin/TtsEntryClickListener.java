/*
 * Handles a tap on the TTS entry by recording "set_pm_TTS" as the owner's pending path, reporting
 * it through startTrackOnEvent, then opening TTSManagement.
 */
package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

class TtsEntryClickListener implements View.OnClickListener {
    final PluginManagement management;
    TtsEntryClickListener(PluginManagement management) {
        this.management = management;
    }
    @Override
    public void onClick(View v) {
        management.pendingPath = "set_pm_TTS";
        management.startTrackOnEvent(management.pendingPath, "");
        // The owning PluginManagement also serves as the Context that builds and launches the
        // Intent.
        Intent intent = new Intent(management, TTSManagement.class);
        management.startActivity(intent);
    }
}
