/*
 * Forwards the "getCpRank" result to the handler as what 36, with the numeric status in arg1 and
 * loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取RankList CA_GetCpRank
 * 
 */
public class CpRankPresenter extends AbsPresenter {

	public CpRankPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// A status such as "0" yields arg1 0, while a non-numeric one throws before sending.
			msg.arg1 = Integer.parseInt(status);
		    msg.obj = loadCachedDoc();
			msg.what = 36;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
        return "getCpRank";
	}
}
