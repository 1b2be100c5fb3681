package com.obletec.bplusc.reader.adapter;

import java.util.List;

import android.content.Context;

/**
 * The bookmark tab of a chapter list: one row a bookmark, its chapter name over the marked text. Each item is a Map of the bookmark's fields (chapterName, content, chapterID, location...).
 */
public class BookmarkAdapter extends BookNoteAdapter {

    public BookmarkAdapter(Context context, List items, String contentType) {
        super(context, items, contentType, "content");
    }
}
