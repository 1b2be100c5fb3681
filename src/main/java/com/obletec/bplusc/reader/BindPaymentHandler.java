/*
 * Relays each message to BindPaymentNumber.handleResult, passing a status built from arg1 together
 * with the message's what code, after logging the status.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;

class BindPaymentHandler extends Handler {

    final BindPaymentNumber bindPaymentNumber;

    BindPaymentHandler(BindPaymentNumber bindPaymentNumber) {
        this.bindPaymentNumber = bindPaymentNumber;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg1 is turned into decimal text, so a status of 0 arrives as "0".
        String ret = String.valueOf(msg.arg1);
        AppLogger.debug("BindPaymentNumber", "mHandleResultHandler status = " + ret);
        bindPaymentNumber.handleResult(ret, msg.what);
    }

}
