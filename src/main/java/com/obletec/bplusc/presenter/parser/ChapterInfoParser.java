package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.AudioQuality;
import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

/**
 * Reads a chapter reply (getChapterInfo, getReloadChapterInfo, getPartContent ...): the
 * ChapterInfo element's fields, its order, its pages (Page elements with start and length), its
 * text (content) and the audio qualities a listening book offers.
 */
public class ChapterInfoParser {

    private static ChapterInfoParser instance;

    private final ResponseData data;

    public static synchronized ChapterInfoParser getInstance() {
        if (instance == null) {
            instance = new ChapterInfoParser(null);
        }
        return instance;
    }

    public ChapterInfoParser(ResponseData data) {
        this.data = data;
    }

    /** The chapter of the reply given at construction. */
    public ChapterInfo2 parse() {
        return parse(data);
    }

    /** The chapter in the reply; null when it holds none. */
    public ChapterInfo2 parse(ResponseData reply) {
        ResponseItem item = ItemBinder.first(reply, "ChapterInfo", "ChapterContent", "Chapter");
        if (item == null) {
            return null;
        }
        ChapterInfo2 info = new ChapterInfo2();
        fill(item, info);
        return info;
    }

    static void fill(ResponseItem item, ChapterInfo2 info) {
        java.util.ArrayList<ResponseItem> pages = item.getChildren("PageList") != null
                ? item.getChildren("PageList").get(0).getChildren("Page") : item.getChildren("Page");
        if (pages != null) {
            for (ResponseItem page : pages) {
                info.addPage(page.getChildInt(0, "start", "offset"), page.getChildInt(0, "length"));
            }
        }
        // the pages first: text set before them would count as a single page
        ItemBinder.bind(item, info);
        info.setOrder(item.getChildInt(0, "chapterOrder", "orderNum", "order"));
        String content = item.getChildText("content");
        if (content != null) {
            info.setContent(content);
        }
        java.util.ArrayList<ResponseItem> qualities = item.getChildren("QualityList") != null
                ? item.getChildren("QualityList").get(0).getChildren("Quality") : null;
        if (qualities != null) {
            for (ResponseItem q : qualities) {
                AudioQuality quality = new AudioQuality();
                quality.setRate(q.getChildText("rate"));
                quality.setUrl(q.getChildText("url", "fileUrl"));
                info.getQualityList().add(quality);
            }
        }
    }
}
