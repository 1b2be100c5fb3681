/*
 * Posts the "getChapterInfo2" result with what 14 and builds obj according to the status: 0 parses
 * the cache file with BookInfoParser, 2016 parses it with ChapterParser, and anything else uses
 * loadCachedDoc(). parseArgs is overridden empty, so extras are ignored.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.BookInfoParser;
import com.obletec.bplusc.presenter.ChapterParser;

/**
 * 获取章节信息，根据response解析不同类型
 * 
 * 
 */
public class ChapterInfo2Presenter extends AbsPresenter {

	public ChapterInfo2Presenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.what = 14;
            // The path is read once and shared by both parser branches.
            String cacheFile = getCacheFilePath();
			if (msg.arg1 == 0) {
                msg.obj = BookInfoParser.parse(cacheFile);
			}
			else if (msg.arg1 == 2016) {
                msg.obj = ChapterParser.parse(cacheFile);
            } else {
                msg.obj = loadCachedDoc();
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void parseArgs(Bundle extras) {
	}

	@Override
	public String getRequestName() {
        return "getChapterInfo2";
	}
}
