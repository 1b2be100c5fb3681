/*
 * Handles the "getReloadChapterInfo" reply for a caller that has set chapterInfo. On result code 0
 * it parses the cached document with ChapterInfoParser and copies the chapter id and name into
 * that shared object. It then signals the handler with what = 13.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * 章节信息加载请求Presenter类
 *
 */
public class ChapterInfoLoadPresenter extends AbsPresenter{
	 /**
	  * Filled in place by onResult, so it must be assigned before the reply arrives or nothing is
	  * updated or sent.
	  */
	 public ChapterInfo chapterInfo;
	 public ChapterInfoLoadPresenter(Context context, Handler handler) {
	        super(context, handler);
	    }
	    @Override
	    public void onResult(String resultCode, Bundle params) {
	        // Only code 0 is handled: for example "7102" or a missing handler produces no message
	        // at all.
	        if (handler != null && resultCode != null && Integer.valueOf(resultCode).intValue() == 0) {
	            Message msg = Message.obtain();
	            ResponseData doc = loadCachedDoc();
				ChapterInfo cInfo = new ChapterInfoParser(doc).parse();
				// The document is released once parsed, because only cInfo is used after this
				// point.
				doc.release();
				if(chapterInfo != null){
    				chapterInfo.setChapterId(cInfo.getChapterId());
    				chapterInfo.setChapterName(cInfo.getChapterName());
    				
    				// The message carries no obj, so the receiver reads the id and name from
    				// chapterInfo. An empty parsed id suppresses the message entirely.
    				if (!StringUtils.isEmpty(cInfo.getChapterId())){ 
    					msg.what = 13;
                        msg.arg1 = Integer.valueOf(resultCode).intValue();
                        handler.sendMessage(msg);
    				}
				}
	        }
	    }
	    @Override
	    protected String getRequestName() {
	        return "getReloadChapterInfo";
	    }

}
