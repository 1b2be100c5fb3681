/*
 * Answers the "getHotSearchInfo" request by posting what 79 to the handler, with arg1 the parsed
 * status and obj the loadCachedDoc() value.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取热门搜索信息（CA_GetHotSearchInfo）
 * 
 */
public class HotSearchInfoPresenter extends AbsPresenter {

	public HotSearchInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// The status string must be a decimal integer; otherwise parseInt throws and no
			// message goes out.
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 79;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
        return "getHotSearchInfo";
	}
}
