package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the name/value pairs of a configuration reply (getDescriptions): every element that holds
 * a "name" (or "key") child and a "value" child gives one entry.
 */
public class ResponseParser {

    /** The pairs found; empty for a null or released reply. */
    public HashMap<String, String> parse(ResponseData data) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (data != null && data.getDocument() != null) {
            collect(data.getDocument(), result);
        }
        return result;
    }

    private void collect(ResponseItem item, HashMap<String, String> result) {
        String name = item.getChildText("name");
        if (name == null) {
            name = item.getChildText("key");
        }
        String value = item.getChildText("value");
        if (name != null && value != null) {
            result.put(name, value);
        }
        ArrayList<ResponseItem> children = item.getChildren();
        for (ResponseItem child : children) {
            collect(child, result);
        }
    }
}
