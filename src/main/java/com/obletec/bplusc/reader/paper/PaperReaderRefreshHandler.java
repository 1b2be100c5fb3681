/*
 * Handler that asks the reader to load its content on every message, ignoring what the message
 * contains.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;

class PaperReaderRefreshHandler extends Handler {
    final MnPaperReader reader;

    PaperReaderRefreshHandler(MnPaperReader reader) {
        this.reader = reader;
    }

    public void handleMessage(Message msg) {
        this.reader.loadContent();
    }
}
