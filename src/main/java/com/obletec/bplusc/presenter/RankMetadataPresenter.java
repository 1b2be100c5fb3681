/*
 * Forwards the "getRankMetadata" result to the handler as what 86, with the integer status in arg1
 * and loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class RankMetadataPresenter extends AbsPresenter {

	public RankMetadataPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// The status text must parse as an int; otherwise NumberFormatException escapes.
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 86;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取RankMetadata CA_GetRankMetadata
	 */
	@Override
	public String getRequestName() {
        return "getRankMetadata";
	}
}
