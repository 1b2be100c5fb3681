/*
 * Forwards each reply to its BookmarkLoader: arg1 becomes status text, what is passed on, and obj
 * is cast to ResponseData, so it must hold that type or the cast throws.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;

class BookmarkLoaderHandler extends Handler {

    final BookmarkLoader owner;

    BookmarkLoaderHandler(BookmarkLoader owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.onBookmarkResult(String.valueOf(msg.arg1), msg.what, (ResponseData) msg.obj);
    }
}
