/*
 * Posts the "getCpSpecifiedRank" result with what 35, arg1 parsed from the status and obj set to
 * loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 按运营商分类查看RankList（CA_GetCpSpecifiedRank）
 * 
 */
public class CpSpecifiedRankPresenter extends AbsPresenter {

	public CpSpecifiedRankPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		// A null handler or status means no message is sent; otherwise exactly one message is sent
		// per call.
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 35;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
        return "getCpSpecifiedRank";
	}
}
