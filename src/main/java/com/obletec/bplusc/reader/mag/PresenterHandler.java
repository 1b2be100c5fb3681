package com.obletec.bplusc.reader.mag;

import android.os.Handler;
import android.os.Message;

/**
 * Answers of the page and purchase presenters: the status, the request, the result bundle and the
 * parsed object go to handlePartContentResult.
 */
class PresenterHandler extends Handler {
    final MagazineReader reader;

    PresenterHandler(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (MagazineReader.instance == reader) {
            reader.handlePartContentResult(String.valueOf(msg.arg1), msg.what, msg.getData(), msg.obj);
        }
    }
}
