/*
 * Turns each message into one handleResult call on the chapter list, after logging: arg1 goes as a
 * status string, what as the request code and obj as the payload.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;

class ChapterResultHandler extends Handler {
    final BookChapterList chapterList;

    ChapterResultHandler(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg1 is passed on as its decimal text, so 0 becomes "0".
        String errorMessage = String.valueOf(msg.arg1);
        AppLogger.debug("BookAbstract", "mHandleResultHandlerSelf status = "
                + errorMessage);
        int request = msg.what;
        AppLogger.debug("BookAbstract", "mHandleResultHandlerSelf request = "
                + chapterList.handler);
        chapterList.handleResult(errorMessage, request, msg.obj);
    }
}
