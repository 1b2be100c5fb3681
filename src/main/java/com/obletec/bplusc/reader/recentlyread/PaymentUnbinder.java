package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.UnbindPayMsisdnPresenter;

/**
 * Unbinds the payment number from the account; when the reply comes the personal page is told
 * (PERSONAL_PAGE_BIND_BROADCAST without showLoadingHint, UNBIND_SUCCESS for the outcome) and a
 * refusal is shown.
 */
public class PaymentUnbinder {

    private final Context context;

    public PaymentUnbinder(Context context) {
        this.context = context;
    }

    public void unbind() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean success = msg.arg1 == 0;
                if (!success) {
                    String text = ErrorMessages.getErrorMessage(String.valueOf(msg.arg1));
                    if (text != null) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                }
                Intent done = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.beldetix.client");
                done.putExtra("showLoadingHint", false);
                done.putExtra("UNBIND_SUCCESS", success);
                context.sendBroadcast(done);
            }
        };
        new UnbindPayMsisdnPresenter(context, handler).sendWithArgs(new Bundle());
    }
}
