/*
 * Passes each message to onServerResponse with arg1 as a string code, the what value and the
 * message Bundle, then clears buttonClickPending. Unlike ChapterProductHandler, it reads the
 * Bundle instead of obj.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

class ChapterProductMessageHandler extends Handler {
    final ChapterProductRichInfo info;

    ChapterProductMessageHandler(ChapterProductRichInfo info) {
        super();
        this.info = info;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        info.onServerResponse(String.valueOf(message.arg1), message.what,
                message.getData());
        info.buttonClickPending = false;
    }
}
