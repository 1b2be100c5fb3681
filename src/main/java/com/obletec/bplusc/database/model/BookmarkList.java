package com.obletec.bplusc.database.model;

import java.util.ArrayList;

/**
 * The bookmarks a query or the cloud returned.
 */
public class BookmarkList extends ArrayList<BookmarkItem> {


}
