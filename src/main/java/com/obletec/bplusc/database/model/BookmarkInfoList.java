package com.obletec.bplusc.database.model;

import com.obletec.bplusc.database.entity.BookmarkInfo;

import java.util.ArrayList;

/**
 * The shelf bookmarks the bookshelf sync uploads.
 */
public class BookmarkInfoList extends ArrayList<BookmarkInfo> {


}
