/*
 * Posts the "getFascicleList" result with what 23 and carries the loadCachedDoc() value in the
 * message's data bundle under "doc" rather than in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取期刊列表 CA_GetFascicleList
 * 
 */
public class FascicleListPresenter extends AbsPresenter {

	public FascicleListPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle bundle) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// The caller's bundle is changed in place and must be non-null, or this line throws
			// NullPointerException.
			bundle.putSerializable("doc", loadCachedDoc());
			msg.setData(bundle);
			msg.arg1 = Integer.valueOf(status);
			msg.what = 23;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
        return "getFascicleList";
	}
}
