/*
 * Forwards button messages to buttonAction, reading the button id from the message bundle under
 * "btn_id"; if that key is absent, null is passed on.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ChapterProductButtonHandler extends Handler {

    final ChapterProductRichInfo info;

    ChapterProductButtonHandler(ChapterProductRichInfo info) {
        super();
        this.info = info;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        String buttonId = bundle.getString("btn_id");
        info.buttonAction(buttonId);
    }
}
