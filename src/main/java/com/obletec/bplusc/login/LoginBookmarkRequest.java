/*
 * Holds one login-time server answer with the context and handler needed to parse it, and turns it
 * into a bookmark list on demand through BookmarkParser.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.bookshelf.BookmarkFetchType;
import com.obletec.bplusc.bookshelf.BookmarkParser;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * The cloud bookmarks of an answer the server sent at login.
 */
public class LoginBookmarkRequest {

    private final int requestId;
    private final ResponseData response;
    private final LoginRequestType type;
    private final Context context;
    private final Handler handler;

    public LoginBookmarkRequest(int requestId, ResponseData response, LoginRequestType type,
            Context context, Handler handler) {
        this.requestId = requestId;
        this.response = response;
        this.type = type;
        this.context = context;
        this.handler = handler;
    }

    public int getRequestId() {
        return requestId;
    }

    /** The bookmarks in the answer; empty when it holds none. */
    public BookmarkList parseBookmarks() {
        // Only GetUserBookmark maps to its own fetch type; every other request type, null
        // included, is parsed as GetNewBookmark.
        BookmarkFetchType fetch = type == LoginRequestType.GetUserBookmark
                ? BookmarkFetchType.GetUserBookmark : BookmarkFetchType.GetNewBookmark;
        return new BookmarkParser(response, context, handler, fetch).getBookmarks();
    }
}
