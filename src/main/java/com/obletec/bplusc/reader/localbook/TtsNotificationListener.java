package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TtsActionListener;

/**
 * The play and pause buttons of the reading-aloud notification act like the panel's play button.
 * Taps closer than 300 ms are taken as one, since the notification may report a pause twice.
 */
class TtsNotificationListener implements TtsActionListener {
    final LocalBookReader reader;
    private long lastClickTime;

    TtsNotificationListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onPlay() {
        if (reader.requestAudioFocus()) {
            toggle();
        }
    }

    @Override
    public void onPause() {
        toggle();
    }

    private void toggle() {
        long previous = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - previous > 300) {
            reader.ttsPanelCallback.onItemSelect(ReaderButton.TTSPLAYBUTTON);
        }
    }
}
