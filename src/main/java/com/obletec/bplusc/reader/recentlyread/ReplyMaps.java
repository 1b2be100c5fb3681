package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns the entries of a bookmark or note reply into the maps the lists show: each entry's fields
 * by their element names, with the names the screens read ("contentId", "chapterID", "location",
 * "noteId") filled from their reply spellings.
 */
final class ReplyMaps {

    private ReplyMaps() {
    }

    /** The entries with the tag name, in order; null when the reply holds none. */
    static ArrayList<HashMap<String, String>> entries(ResponseData data, String tagName) {
        if (data == null) {
            return null;
        }
        ArrayList<ResponseItem> items = data.selectAll(tagName);
        if (items == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (ResponseItem item : items) {
            HashMap<String, String> map = new HashMap<String, String>();
            collect(item, map);
            alias(map, "contentId", "contentID");
            alias(map, "chapterID", "chapterId");
            alias(map, "noteId", "noteID");
            alias(map, "bookmarkId", "bookmarkID");
            alias(map, "location", "position");
            list.add(map);
        }
        return list;
    }

    private static void collect(ResponseItem item, HashMap<String, String> map) {
        for (ResponseItem child : item.getChildren()) {
            if (child.getChildren().isEmpty()) {
                map.put(child.getName(), child.getText());
            } else {
                collect(child, map);
            }
        }
    }

    private static void alias(HashMap<String, String> map, String name, String from) {
        if (!map.containsKey(name) && map.containsKey(from)) {
            map.put(name, map.get(from));
        }
    }

    /** The reply's totalRecordCount, or the fallback. */
    static int total(ResponseData data, int fallback) {
        ArrayList<ResponseItem> found = data == null ? null : data.selectAll("totalRecordCount");
        if (found == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(found.get(0).getText());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
