/*
 * Forwards each message posted to the chapter list's handler into ChapterListView.handleResult.
 * arg1 is passed as a string code, what as the request type and obj as the payload.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * 将请求结果转交给章节列表处理的handler 继承自Handler
 */
class ChapterListHandler extends Handler {

    /** 图书和期刊章节列表 */
    final ChapterListView chapterListView;

    /**
     * 章节列表的handler
     * @param chapterListView 图书和期刊章节列表
     */
    ChapterListHandler(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any exception from handleResult is printed and swallowed here, so it does not escape the
        // Looper's message dispatch.
        try {
            chapterListView.handleResult(String
                    .valueOf(msg.arg1), msg.what,
                    msg.obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
