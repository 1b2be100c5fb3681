package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/** After the sign-in the volume's purchase asked for: a success (0) sends the order. */
class LoginDialogHandler extends Handler {

    final FascicleListBlock block;

    LoginDialogHandler(FascicleListBlock block) {
        this.block = block;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 0) {
            block.submitOrder();
        }
    }
}
