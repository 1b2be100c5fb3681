/*
 * Parses a push JSON string into GexinItem objects as soon as the parser is constructed, and
 * getMessages returns that same list. Top-level fields give the title, message and URL, the
 * "extra" object gives the identifiers, and its "Pics" object gives the picture data;
 * recommendType is derived from effectId.
 */
package com.obletec.bplusc.gexin;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {
    private final String keyActivityContType = "activityContType";
    private final String keyBType = "bType";
    private final String keyCatalogId = "catalogId";
    private final String keyChapterId = "chapterId";
    private final String keyContentId = "contentId";
    private final String keyContentType = "contentType";
    private final String keyEffectId = "effectId";
    private final String keyExtra = "extra";
    private final String keyMessages = "messages";
    private final String keyMsg = "Msg";
    private final String keyPicType = "picType";
    private final String keyPicUrl = "picUrl";
    private final String keyPics = "Pics";
    private final String keyRecommendId = "recommendId";
    private final String keyTitle = "Title";
    private final String keyTotal = "total";
    private final String keyUrl = "url";
    private LinkedList messages;
    private final String valueType1 = "1";
    private final String valueType2 = "2";
    private final String valueType3 = "3";

    /**
     * Only malformed JSON throws, from the JSONObject constructor; missing keys and wrong types
     * fall back to opt defaults, so fields may end up as empty strings.
     */
    public PushMessageParser(String json) throws JSONException {
        this.messages = new LinkedList();
        parseMessages(new JSONObject(json));
    }

    // A total of 0 means the root object is the message itself, 1 a single nested object, more an array.
    private void parseMessages(JSONObject messages) {
        // optInt gives 0 when total is missing, so a bare message is read as one item;
        // {"total":2,"messages":[{..},{..}]} gives two items, and any other total, negative ones
        // too, takes the array path.
        int total = messages.optInt("total");
        if (total == 0) {
            parseMessage(messages);
        } else if (total == 1) {
            parseMessage(messages.optJSONObject("messages"));
        } else {
            JSONArray array = messages.optJSONArray("messages");
            // A non-array messages value yields no items, and non-object entries are dropped by
            // parseMessage's null check.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    parseMessage(array.optJSONObject(i));
                }
            }
        }
    }

    private void parseMessage(JSONObject message) {
        if (message != null) {
            GexinItem item = new GexinItem();
            item.title = message.optString("Title");
            item.msg = message.optString("Msg");
            item.url = message.optString("url");
            JSONObject extra = message.optJSONObject("extra");
            // Using an empty object makes the reads below return empty strings when extra is
            // missing.
            if (extra == null) {
                extra = new JSONObject();
            }
            item.bType = extra.optString("bType");
            item.catalogId = extra.optString("catalogId");
            item.contentId = extra.optString("contentId");
            item.chapterId = extra.optString("chapterId");
            item.contentType = extra.optString("contentType");
            item.effectId = extra.optString("effectId");
            item.activityContType = extra.optString("activityContType");
            item.recommendId = extra.optString("recommendId");
            // effectId "3" gives recommendType "1"; every other value, "" included, gives "2", so
            // the first branch matches the default.
            if ("1".equals(item.effectId) || "2".equals(item.effectId)) {
                item.recommendType = "2";
            } else if ("3".equals(item.effectId)) {
                item.recommendType = "1";
            } else {
                item.recommendType = "2";
            }
            JSONObject pics = extra.optJSONObject("Pics");
            // Without Pics, picType, layoutType and picUrl keep their GexinItem defaults;
            // layoutType copies picType.
            if (pics != null) {
                item.picType = pics.optString("picType");
                item.layoutType = item.picType;
                item.picUrl = pics.optString("picUrl");
            }
            this.messages.add(item);
        }
    }

    public LinkedList getMessages() {
        return this.messages;
    }
}
