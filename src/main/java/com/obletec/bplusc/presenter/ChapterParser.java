package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.parser.BatchProductItem;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

/**
 * Reads the product a reply cached at a path offers when the content must be bought first (code
 * 2016, getContentProductInfo): the ProductInfo element's fields and its BatchProduct offers.
 */
public final class ChapterParser {

    private ChapterParser() {
    }

    /** The product; null when the file is missing or holds none. */
    public static ContentProductInfo parse(String path) {
        ResponseData data = ItemBinder.load(path);
        ResponseItem item = ItemBinder.first(data, "ContentProductInfo", "ProductInfo");
        if (item == null) {
            return null;
        }
        ContentProductInfo info = ItemBinder.bind(item, new ContentProductInfo());
        for (ResponseItem batch : ItemBinder.all(data, "BatchProduct")) {
            if (info.getBatchList() == null) {
                info.setBatchList(new ArrayList());
            }
            info.getBatchList().add(ItemBinder.bind(batch, new BatchProductItem()));
        }
        return info;
    }
}
