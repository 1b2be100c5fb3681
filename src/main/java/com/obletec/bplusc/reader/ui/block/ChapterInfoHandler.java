package com.obletec.bplusc.reader.ui.block;

import android.os.Handler;
import android.os.Message;

/**
 * Passes the chapter info reply (arg1 the result code, obj the data) to its chapter block.
 */
class ChapterInfoHandler extends Handler {
    final ChapterListBlock owner;

    ChapterInfoHandler(ChapterListBlock block) {
        owner = block;
    }

    @Override
    public void handleMessage(Message message) {
        owner.handleEvent(String.valueOf(message.arg1), message.obj);
    }
}
