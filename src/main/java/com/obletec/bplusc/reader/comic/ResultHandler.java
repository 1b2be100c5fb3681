package com.obletec.bplusc.reader.comic;

import android.os.Handler;
import android.os.Message;

/** Hands the part-content and buy replies (multipart, their parts in the message data) to handlePartContentResult. */
class ResultHandler extends Handler {
    final ComicReader reader;

    ResultHandler(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (!reader.destroyed) {
            reader.handlePartContentResult(String.valueOf(message.arg1), message.what, message.getData(), message.obj);
        }
    }
}
