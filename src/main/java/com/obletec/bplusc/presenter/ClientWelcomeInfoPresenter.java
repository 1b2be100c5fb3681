/*
 * Answers the "getClientWelcomeInfo3" request by posting what 22 to the handler, with the parsed
 * status in arg1 and loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ClientWelcomeInfoPresenter extends AbsPresenter {

	public ClientWelcomeInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// A status that is not a decimal integer throws NumberFormatException, so nothing is
			// posted.
			msg.arg1 = Integer.parseInt(status);
            msg.obj = loadCachedDoc();
			msg.what = 22;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
        return "getClientWelcomeInfo3";
	}
}
