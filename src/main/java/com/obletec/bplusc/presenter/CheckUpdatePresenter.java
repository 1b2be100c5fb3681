/*
 * Blanks the stored update version, URL and message in ReaderPreferences when constructed, so
 * earlier values do not survive into this check. onResult then posts the "checkUpdate" code in
 * arg1 with loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.preferences.ReaderPreferences;

public class CheckUpdatePresenter extends AbsPresenter {

	public CheckUpdatePresenter(Context context, Handler handler) {
		super(context, handler);
		// 先清数据
		ReaderPreferences.setUpdateVersion("");
        ReaderPreferences.setUpdateUrl("");
        ReaderPreferences.setUpdateMessage("");
	}

	@Override
	public void onResult(String resultCode, Bundle args) {
		if (this.mHandler == null || resultCode == null) {
			return;
		}
		Message msg = Message.obtain();
		// what is never set here, so the handler receives it as 0.
		msg.arg1 = Integer.valueOf(resultCode).intValue();
		msg.obj  = loadCachedDoc();
		this.mHandler.sendMessage(msg);
	}

	@Override
	protected String getRequestName() {
		return "checkUpdate";
	}

}
