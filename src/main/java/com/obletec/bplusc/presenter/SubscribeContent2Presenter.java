/*
 * Posts the "subscribeContent2" outcome with what = 9 and the parsed code in arg1, choosing obj
 * from the code and readerMode. For codes 0, 2017 and 2022 in BOOK_READER mode, obj is
 * BookInfoParser's result for the cache file path. Every other combination gets loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.BookInfoParser;

/**
 * 鉴权内容订购请求Presenter类
 * 
 */
public class SubscribeContent2Presenter extends AbsPresenter {
	/**
	 * Set by the caller before the reply arrives. Left null, it takes the same loadCachedDoc()
	 * branch as LISTENING_BOOK.
	 */
	public ReaderMode  readerMode;
    public SubscribeContent2Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.what = 9;
            // The switch uses the already parsed arg1, so "02017" also matches case 2017.
            switch(msg.arg1) {
            case 0:
            case 2017:
            case 2022:
            	if (readerMode == ReaderMode.BOOK_READER) {
                     String filePath = getCacheFilePath();
                     msg.obj = BookInfoParser.parse(filePath);
            	} else
            		msg.obj = loadCachedDoc();
            	break;
           default:
        		msg.obj = loadCachedDoc();
        }
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "subscribeContent2";
    }
}
