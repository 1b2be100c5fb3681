/*
 * Posts the "getChapterInfo" result to the handler with what 2; status 2016 makes obj the
 * ChapterParser result for the cache file, and any other status makes it loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.ChapterParser;

/**
 * 获取章节 CA_GetChapterInfo
 * 
 */
public class ChapterInfoPresenter extends AbsPresenter {

	public ChapterInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();

			msg.arg1 = Integer.parseInt(status);
			
			// For example, status "2016" gives arg1 2016 and a ChapterParser result, while status
			// "0" falls to the else branch.
			if (msg.arg1 == 2016) {
                msg.obj = ChapterParser.parse(getCacheFilePath());
            } else {
                msg.obj = loadCachedDoc();
			}
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
        return "getChapterInfo";
	}
}
