package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.ContentNotesPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The notes the user wrote in one content item, a page at a time (the reply comes to the handler
 * as message 91), read out of the reply as maps.
 */
public class RecentlyReadLoadTask {

    private final Context context;

    private final String contentId;

    private final Handler handler;

    private int totalCount;

    public RecentlyReadLoadTask(Context context, String contentId, Handler handler) {
        this.context = context;
        this.contentId = contentId;
        this.handler = handler;
    }

    /** Asks for a page of notes: the bundle gives contentId, start and count. */
    public void load(Bundle bundle) {
        if (bundle.getString("contentId") == null) {
            bundle.putString("contentId", contentId);
        }
        new ContentNotesPresenter(context, handler).sendWithArgs(bundle);
    }

    /** The notes of a reply; null when it holds none. */
    public ArrayList<HashMap<String, String>> parseNotes(ResponseData data) {
        ArrayList<HashMap<String, String>> list = ReplyMaps.entries(data, "Note");
        totalCount = ReplyMaps.total(data, list == null ? 0 : list.size());
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
