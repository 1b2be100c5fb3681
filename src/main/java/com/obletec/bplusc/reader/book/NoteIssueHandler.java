/*
 * Message handler that unpacks a reply for NoteIssue: arg1 becomes a status string, what is the
 * request code, and obj is cast to ResponseData. The status and NoteIssue's handler are logged
 * before handleResponse gets all three. The no-argument Handler constructor binds it to the
 * creating thread's looper.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.logging.AppLogger;

class NoteIssueHandler extends Handler {

    final NoteIssue noteIssue;

    NoteIssueHandler(NoteIssue noteIssue) {
        super();
        this.noteIssue = noteIssue;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String status = String.valueOf(msg.arg1);
        AppLogger.debug("NoteIssue", "mHandleResultHandlerSelf status = "
                + status);
        ResponseData response = (ResponseData) msg.obj;
        int request = msg.what;
        AppLogger.debug("NoteIssue", "mHandleResultHandlerSelf request = "
                + this.noteIssue.handler);
        this.noteIssue.handleResponse(status, request, response);
    }
}
