/*
 * Passes each message to FascicleList.handleResponse as arg1 in decimal text, the what code and
 * the message's data Bundle.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

class FascicleHandler extends Handler {

    final FascicleList fascicleList;

    FascicleHandler(FascicleList fascicleList) {
        this.fascicleList = fascicleList;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        fascicleList.handleResponse(String.valueOf(msg.arg1), msg.what, msg.getData());
    }

}
