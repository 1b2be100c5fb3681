package com.obletec.bplusc.reader.comic;

import android.os.Handler;
import android.os.Message;

class ReaderMessageHandler extends Handler {
    final ComicReader reader;

    ReaderMessageHandler(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Once the reader is destroyed, messages are dropped rather than delayed.
        if (!reader.destroyed) {
            // arg1 reaches handleResult as a decimal string.
            reader.handleResult(String.valueOf(message.arg1), message.what, message.obj);
        }
    }
}
