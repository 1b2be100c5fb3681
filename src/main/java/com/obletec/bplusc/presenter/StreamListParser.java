package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/** Reads the video streams a paper's media reply lists (Stream elements with id and url). */
public class StreamListParser {

    /** The streams in order; empty when there are none. */
    public ArrayList<StreamEntry> parse(ResponseData data) {
        ArrayList<StreamEntry> streams = new ArrayList<StreamEntry>();
        for (ResponseItem item : ItemBinder.all(data, "Stream")) {
            streams.add(ItemBinder.bind(item, new StreamEntry()));
        }
        return streams;
    }
}
