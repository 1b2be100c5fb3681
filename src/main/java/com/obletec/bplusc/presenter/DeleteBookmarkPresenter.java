/*
 * Sends deleteBookmark and reports the result as message 38: the code in arg1 and, in obj, the
 * bookmarkId taken from the send's arguments.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DeleteBookmarkPresenter extends AbsPresenter {

    public DeleteBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.what = 38;
            msg.arg1 = Integer.valueOf(resultCode);
            msg.obj = bookmarkId;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void parseArgs(Bundle args) {
        super.parseArgs(args);
        // Runs before the request is dispatched, so bookmarkId is already set when the result
        // arrives; a missing key leaves it null.
        bookmarkId = args.getString("bookmarkId");
    }

    @Override
    protected String getRequestName() {
        return "deleteBookmark";
    }

    private String bookmarkId;
}
