package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.ContentBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bookmarks the user keeps in one content item: asked for from the server as soon as it is
 * made (the reply comes to the handler as message 68), and read out of that reply as maps.
 */
public class RecentlyReadAdapter {

    private final Context context;

    private String contentId;

    private final Handler handler;

    private int totalCount;

    public RecentlyReadAdapter(Context context, String contentId, Handler handler) {
        this.context = context;
        this.contentId = contentId;
        this.handler = handler;
        refresh();
    }

    /** Points the source at another content item; refresh then asks for its bookmarks. */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /** Asks for the bookmarks again. */
    public void refresh() {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("start", 1);
        bundle.putInt("count", 200);
        new ContentBookmarkPresenter(context, handler).sendWithArgs(bundle);
    }

    /**
     * The bookmarks of a reply (Bookmark entries, or the ContentInfo entries of a getUserBookmark
     * reply), newest as the server orders them; null when it holds none.
     */
    public ArrayList<HashMap<String, String>> parseBookmarks(ResponseData data) {
        ArrayList<HashMap<String, String>> list = ReplyMaps.entries(data, "Bookmark");
        if (list == null) {
            list = ReplyMaps.entries(data, "ContentInfo");
        }
        totalCount = ReplyMaps.total(data, list == null ? 0 : list.size());
        return list;
    }

    public ArrayList<HashMap<String, String>> parseResponse(ResponseData data) {
        return parseBookmarks(data);
    }

    /** How many bookmarks the last reply said there are. */
    public int getTotalCount() {
        return totalCount;
    }

    public int getCount() {
        return totalCount;
    }
}
