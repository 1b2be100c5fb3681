package com.obletec.bplusc.reader.mag;

import android.os.Handler;
import android.os.Message;

/**
 * Presenter answers for the magazine reader: arg1 is the status, what the request.
 */
class MagazineHandler extends Handler {
    final MagazineReader reader;

    MagazineHandler(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (MagazineReader.instance == reader) {
            reader.handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
        }
    }
}
