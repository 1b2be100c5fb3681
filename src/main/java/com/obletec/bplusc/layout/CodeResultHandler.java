package com.obletec.bplusc.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The verification picture the server sent (arg1 0, obj the answer's bundle holding the
 * picture's bytes): the waiting dialog closes and the picture replaces the refresh picture;
 * otherwise the code error shows.
 */
class CodeResultHandler extends Handler {
    final WLanRegister register;

    CodeResultHandler(WLanRegister register) {
        this.register = register;
    }

    @Override
    public void handleMessage(Message msg) {
        register.dismissDialog();
        Bitmap picture = null;
        if (msg.arg1 == 0 && msg.obj instanceof Bundle) {
            Bundle answer = (Bundle) msg.obj;
            for (String key : answer.keySet()) {
                Object value = answer.get(key);
                if (value instanceof byte[]) {
                    byte[] bytes = (byte[]) value;
                    picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    break;
                }
            }
        }
        if (picture != null) {
            register.verificationCodeImage.setBackgroundDrawable(
                    new BitmapDrawable(register.getResources(), picture));
            register.verificationCodeErrorText.setVisibility(View.GONE);
        } else {
            register.verificationCodeErrorText.setVisibility(View.VISIBLE);
        }
    }
}
