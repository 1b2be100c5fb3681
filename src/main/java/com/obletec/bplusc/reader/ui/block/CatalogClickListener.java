package com.obletec.bplusc.reader.ui.block;

import java.util.ArrayList;

/**
 * What the hot search screen shows: hot keywords ({@link HotKeywordItem}), hot authors and hot
 * content names, as {@link HotSearchDataManager} read them from the store's reply.
 */
public class CatalogClickListener {

    private final ArrayList keywordItems = new ArrayList();

    private final ArrayList authorList = new ArrayList();

    private final ArrayList contentList = new ArrayList();

    public ArrayList getKeywordItems() {
        return keywordItems;
    }

    public ArrayList getAuthorList() {
        return authorList;
    }

    public ArrayList getContentList() {
        return contentList;
    }
}
