/*
 * Reports the "getChapterList" result with what 67 and parses the cache file through
 * ChapterListParser2.getInstance() only when the status is 0.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.ChapterListParser2;

public class ChapterListPresenter extends AbsPresenter {

	public ChapterListPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
        if(null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			// For any non-zero status obj is not assigned, so the handler gets only the status
			// code in arg1.
			if (msg.arg1 == 0) {
                msg.obj = ChapterListParser2.getInstance().parse(getCacheFilePath());
            }
			msg.what = 67;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getChapterList";
	}
}
