package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.chapter.ChapterDownloadInfo;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;
import java.util.List;

/** Reads the chapters a batch-download reply lists, each with where its file comes from. */
public final class ChapterListParser {

    private ChapterListParser() {
    }

    /** The chapters in order; empty when the reply lists none. */
    public static List<ChapterDownloadInfo> parse(ResponseData data) {
        List<ChapterDownloadInfo> chapters = new ArrayList<ChapterDownloadInfo>();
        ArrayList<ResponseItem> items = ItemBinder.all(data, "ChapterDownloadInfo");
        if (items.isEmpty()) {
            items = ItemBinder.all(data, "ChapterInfo");
        }
        for (ResponseItem item : items) {
            chapters.add(ItemBinder.bind(item, new ChapterDownloadInfo()));
        }
        return chapters;
    }
}
