/*
 * Passes server replies to onServerResult with a string code. For what 94 the code comes from
 * arg2; for every other what it comes from arg1. buttonClickPending is cleared after the result is
 * handled.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

class ChapterProductHandler extends Handler {
    final ChapterProductRichInfo info;

    ChapterProductHandler(ChapterProductRichInfo info) {
        super();
        this.info = info;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 94)
            info.onServerResult(String.valueOf(message.arg2), message.what,
                    message.obj);
        else
            info.onServerResult(String.valueOf(message.arg1), message.what,
                    message.obj);
        info.buttonClickPending = false;
    }
}
