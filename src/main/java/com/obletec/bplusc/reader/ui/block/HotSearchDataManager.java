/*
 * Turns the hot search reply into one CatalogClickListener holding keyword items, author names and
 * content names. A single shared instance comes from getInstance, and parse keeps no state between
 * calls. parse reads each list by its node path, skipping entries whose text is missing or empty,
 * with childText reading one child's text.
 */
package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the reply of getHotSearchInfo: Response.GetHotSearchInfoRsp holds HotKeywordList
 * (HotKeyword with keyword and code), HotAuthorList (HotAuthor with name) and HotContentList
 * (HotContent with name).
 */
public class HotSearchDataManager {

    /**
     * Each list's node path is this prefix plus the list and item names, e.g. ROOT +
     * "HotAuthorList.HotAuthor".
     */
    private static final String ROOT = "Response.GetHotSearchInfoRsp.";

    private static HotSearchDataManager instance;

    /**
     * Synchronized so that two threads asking for the first time still share one instance.
     */
    public static synchronized HotSearchDataManager getInstance() {
        if (instance == null) {
            instance = new HotSearchDataManager();
        }
        return instance;
    }

    /**
     * The lists of the reply, or null when there is no reply or it holds no keyword at all.
     */
    public CatalogClickListener parse(ResponseData document) {
        if (document == null) {
            return null;
        }
        CatalogClickListener result = new CatalogClickListener();
        // A keyword with no text is dropped; its code may still be null when the code child is
        // missing.
        ArrayList keywords = document.getNodeList(ROOT + "HotKeywordList.HotKeyword");
        if (keywords != null) {
            for (Iterator it = keywords.iterator(); it.hasNext();) {
                ResponseItem item = (ResponseItem) it.next();
                String keyword = childText(item, "keyword");
                if (keyword != null && keyword.length() > 0) {
                    result.getKeywordItems().add(new HotKeywordItem(keyword, childText(item, "code")));
                }
            }
        }
        addNames(document.getNodeList(ROOT + "HotAuthorList.HotAuthor"), result.getAuthorList());
        addNames(document.getNodeList(ROOT + "HotContentList.HotContent"), result.getContentList());
        // Only keywords decide the result: a reply with two authors but no keyword gives null, and
        // its author list is discarded.
        return result.getKeywordItems().isEmpty() ? null : result;
    }

    private static void addNames(ArrayList nodes, ArrayList names) {
        if (nodes == null) {
            return;
        }
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            String name = childText((ResponseItem) it.next(), "name");
            if (name != null && name.length() > 0) {
                names.add(name);
            }
        }
    }

    /**
     * Only the first child of that name counts; null when there is none.
     */
    private static String childText(ResponseItem item, String name) {
        ArrayList children = item.getChildNodes(name);
        if (children == null || children.isEmpty()) {
            return null;
        }
        return ((ResponseItem) children.get(0)).getText();
    }
}
