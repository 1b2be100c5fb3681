package com.beldetix.store;

import com.beldetix.store.Catalogue.Chapter;
import com.beldetix.store.Catalogue.Content;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Part of the store server stand-in: the catalogue's operations (chapters, chapter lists, volumes,
 * products), answered from the data folder and the request's fields.
 */
public final class BookOps {

    /** The app's code for content that isn't in the store. */
    static final String NO_CONTENT = "2023";
    /** The app's code for content that must be bought first; the product comes with it. */
    static final String MUST_BUY = "2016";

    private final StoreServer server;

    BookOps(StoreServer server) {
        this.server = server;
    }

    public void getChapterInfo2(Call call) throws IOException {
        chapter(call);
    }

    public void getChapterInfo(Call call) throws IOException {
        chapter(call);
    }

    public void getReloadChapterInfo(Call call) throws IOException {
        chapter(call);
    }

    /** A free chapter's page (by pageOrder, else by character offset) with its page list; a charged one's product. */
    private void chapter(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        Chapter chapter = content == null ? null : content.chapter(call.get("chapterId", "chapterID"));
        if (chapter == null) {
            call.reply(NO_CONTENT, "");
        } else if (chapter.charged()) {
            call.reply(MUST_BUY, product(call, content, chapter));
        } else {
            call.reply("0", chapterInfo(call, chapter));
        }
    }

    static Xml chapterInfo(Call call, Chapter chapter) throws IOException {
        List<String> pages = chapter.pages();
        int index = call.getInt("pageOrder", -1);
        int offset = Math.max(0, call.getInt("offset", 0));
        Xml xml = new Xml().open("ChapterInfo");
        chapterFields(xml, chapter);
        xml.open("PageList");
        int start = 0;
        int found = 0;
        for (int i = 0; i < pages.size(); i++) {
            int length = pages.get(i).length();
            xml.open("Page").leaf("start", start).leaf("length", length).close("Page");
            if (index < 0 && offset >= start && offset < start + length) {
                found = i;
            }
            start += length;
        }
        xml.close("PageList");
        int page = index >= 0 && index < pages.size() ? index : found;
        xml.leaf("pageIndex", page);
        String text = "<html><body>" + pages.get(page) + "</body></html>";
        if (!"5".equals(chapter.content.type())) {
            xml.cdata("content", text);
        } else {
            String url = call.base() + "/files/audio/" + chapter.content.id + "/" + chapter.id + ".wav";
            xml.open("QualityList").open("Quality").leaf("rate", "16").leaf("url", url).close("Quality").close("QualityList");
        }
        return xml.close("ChapterInfo");
    }

    static void chapterFields(Xml xml, Chapter chapter) {
        Content content = chapter.content;
        xml.leaf("contentId", content.id).leaf("bookName", content.name()).leaf("chapterID", chapter.id)
                .leaf("chapterName", chapter.name).leaf("chapterOrder", chapter.order)
                .leaf("volumeName", chapter.volumeName).leaf("fascicleId", chapter.volumeId)
                .leaf("chargeMode", chapter.chargeMode).leaf("price", chapter.price);
        Chapter prev = content.offset(chapter, -1);
        if (prev != null) {
            xml.leaf("prevChapterId", prev.id).leaf("prevChapterName", prev.name).leaf("prevChargeMode", prev.chargeMode);
        }
        Chapter next = content.offset(chapter, 1);
        if (next != null) {
            xml.leaf("nextChapterId", next.id).leaf("nextChapterName", next.name).leaf("nextChargeMode", next.chargeMode);
        }
    }

    /** The product that sells a chapter, and the offer of its volume's charged chapters together. */
    static Xml product(Call call, Content content, Chapter chapter) {
        String price = chapter.price;
        int volumePrice = 0;
        for (Chapter c : content.chapters) {
            if (c.charged() && c.volumeId.equals(chapter.volumeId)) {
                volumePrice += Integer.parseInt(c.price);
            }
        }
        Xml xml = new Xml().open("BatchProduct").leaf("displayOrder", 2).leaf("productId", "P" + content.id + "-" + chapter.volumeId)
                .leaf("content", "All charged chapters of " + chapter.volumeName + ", " + volumePrice + " fen").close("BatchProduct");
        return xml.open("ContentProductInfo").leaf("productId", "P" + content.id + "-" + chapter.id)
                .leaf("productType", "1").leaf("chargeMode", chapter.chargeMode).leaf("price", price)
                .leaf("productPrice", price).leaf("contentType", content.type()).leaf("catalogId", call.get("catalogId", "catalogID"))
                .leaf("fascicleId", chapter.volumeId).leaf("displayOrder", 1).leaf("productButtonState", 0)
                .leaf("productText", content.name() + ": " + chapter.name + ", " + price + " fen")
                .leaf("chargeText", "This chapter is charged by the chapter.")
                .close("ContentProductInfo");
    }

    public void getContentProductInfo(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        Chapter chapter = null;
        if (content != null) {
            chapter = content.chapter(call.get("chapterId", "chapterID"));
            String volume = call.get("fascicleId");
            for (Chapter c : content.chapters) {
                if (chapter == null && c.charged() && (volume == null || volume.equals(c.volumeId))) {
                    chapter = c;
                }
            }
        }
        if (chapter == null) {
            call.reply(NO_CONTENT, "");
        } else {
            call.reply("0", product(call, content, chapter));
        }
    }

    /** The chapters from start (1-based) on, count of them, in their volumes. */
    public void getChapterList(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        if (content == null) {
            call.reply("9000", "");
            return;
        }
        int start = Math.max(1, call.getInt("start", 1));
        int count = call.getInt("count", content.chapters.size());
        Xml xml = new Xml().leaf("totalRecordCount", content.chapters.size())
                .leaf("bigLogo", Files.imageUrl(call, content.id));
        String volume = null;
        for (Chapter c : content.chapters) {
            if (c.order < start || c.order >= start + count) {
                continue;
            }
            if (!c.volumeId.equals(volume)) {
                if (volume != null) {
                    xml.close("Volume");
                }
                volume = c.volumeId;
                xml.open("Volume").leaf("volumeID", c.volumeId).leaf("volumeName", c.volumeName);
            }
            xml.open("Chapter").leaf("chapterID", c.id).leaf("chapterName", c.name).leaf("chargeMode", c.chargeMode)
                    .leaf("price", c.price).leaf("chapterSize", c.text().length()).leaf("order", c.order).close("Chapter");
        }
        if (volume != null) {
            xml.close("Volume");
        }
        Chapter latest = content.chapters.isEmpty() ? null : content.chapters.get(content.chapters.size() - 1);
        if (latest != null) {
            xml.open("LatestChapter").leaf("chapterID", latest.id).leaf("chapterName", latest.name).close("LatestChapter");
        }
        call.reply("0", xml);
    }

    /** The volumes of a book, each with its product; none is ordered (billing answers unpaid). */
    public void getFascicleList(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        if (content == null) {
            call.reply(NO_CONTENT, "");
            return;
        }
        Map<String, String> volumes = content.volumes();
        Xml xml = new Xml().leaf("totalRecordCount", volumes.size()).open("FascicleInfoList");
        int start = Math.max(1, call.getInt("start", 1));
        int count = call.getInt("count", volumes.size());
        int i = 0;
        for (Map.Entry<String, String> v : volumes.entrySet()) {
            if (++i < start || i >= start + count) {
                continue;
            }
            int price = 0;
            for (Chapter c : content.chapters) {
                if (c.volumeId.equals(v.getKey()) && c.charged()) {
                    price += Integer.parseInt(c.price);
                }
            }
            xml.open("FascicleInfo").leaf("fascicleID", v.getKey()).leaf("fascicleName", v.getValue())
                    .leaf("feeDescription", price == 0 ? "free" : price + " fen").leaf("isOrdered", "0")
                    .leaf("mebSize", Files.meb(content, v.getKey()).length).leaf("productID", "P" + content.id + "-" + v.getKey())
                    .close("FascicleInfo");
        }
        call.reply("0", xml.close("FascicleInfoList"));
    }
}
