/*
 * Answers the store's catalogue operations from the data in server.catalogue, each public method
 * taking one Call, reading its request fields (often under either spelling, such as contentId or
 * contentID) and replying once with a result code and an Xml body. A missing content or chapter
 * gets 2023. A charged chapter gets 2016 with the XML that product builds, and that check is
 * shared by chapter, getPartContent and download; download replies with the product of the first
 * charged chapter in the requested part. Free results reply "0". File addresses are built from
 * call.base() under /files/, and file sizes come from Files.file. The transaction ids come from
 * the same counter in server.accounts that other operations draw on.
 */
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
            // one stream for each rate (kbit/s) the player knows, each a file of that rate
            xml.open("QualityList");
            for (int rate : Files.AUDIO_RATES) {
                String url = call.base() + "/files/audio" + rate + "/" + chapter.content.id + "/" + chapter.id + ".wav";
                xml.open("Quality").leaf("rate", rate).leaf("url", url).close("Quality");
            }
            xml.close("QualityList");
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
        int volumePrice = content.price(chapter.volumeId);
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
        Xml xml = new Xml().leaf("totalRecordCount", content.chapters.size())
                .leaf("bigLogo", Files.imageUrl(call, content.id));
        String volume = null;
        for (Chapter c : call.page(content.chapters)) {
            if (!c.volumeId.equals(volume)) {
                if (volume != null) {
                    xml.close("Volume");
                }
                volume = c.volumeId;
                xml.open("Volume").leaf("volumeID", c.volumeId).leaf("volumeName", c.volumeName);
            }
            xml.open("Chapter").leaf("chapterID", c.id).leaf("chapterName", c.name).leaf("chargeMode", c.chargeMode)
                    .leaf("price", c.price).leaf("chapterSize", c.text.length()).leaf("order", c.order).close("Chapter");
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
        for (Map.Entry<String, String> v : call.page(new java.util.ArrayList<Map.Entry<String, String>>(volumes.entrySet()))) {
            int price = content.price(v.getKey());
            xml.open("FascicleInfo").leaf("fascicleID", v.getKey()).leaf("fascicleName", v.getValue())
                    .leaf("feeDescription", price == 0 ? "free" : price + " fen").leaf("isOrdered", "0")
                    .leaf("mebSize", Files.meb(content, Files.chapters(content, v.getKey())).length).leaf("productID", "P" + content.id + "-" + v.getKey())
                    .close("FascicleInfo");
        }
        call.reply("0", xml.close("FascicleInfoList"));
    }

    /** The store page of a content, on the store's own web host (the app opens it in its web view). */
    static String pageUrl(Content content) {
        String[] paths = {"rbc", "rbc", "cbc", "mbc", "rbc", "rbc", "rbc"};
        int type = Integer.parseInt(content.type());
        return "http://wap.bookstore.example/" + paths[type < paths.length ? type : 0] + "/l/v.jsp?vt=3&bid=" + content.id;
    }

    /** A content as the store's lists show it. */
    static Xml contentInfo(Call call, Xml xml, Content content) {
        return xml.leaf("contentID", content.id).leaf("contentName", content.name()).leaf("authorName", content.get("authorName"))
                .leaf("contentType", content.type()).leaf("catalogID", content.get("catalogId"))
                .leaf("catalogName", content.get("catalogName")).leaf("description", content.get("summary"))
                .leaf("bigLogo", Files.imageUrl(call, content.id)).leaf("smallLogo", Files.imageUrl(call, content.id))
                .leaf("chargeMode", content.free() ? "0" : "1").leaf("url", pageUrl(content));
    }

    /** The store blocks of a catalogue tab (catalog.txt), each with its contents. */
    public void getCatalogInfo(Call call) throws IOException {
        String catalogId = call.get("catalogId", "catalogID");
        Xml xml = new Xml().open("BlockList");
        for (String[] row : server.catalogue.table("catalog.txt")) {
            if (!row[0].equals(catalogId)) {
                continue;
            }
            xml.open("Block").leaf("blockId", row[1]).leaf("blockType", row[2]).leaf("blockTitle", row[3])
                    .leaf("catalogId", row[0]).open("ItemList");
            for (String id : row.length > 4 ? row[4].split(",") : new String[0]) {
                Content content = server.catalogue.content(id.trim());
                if (row[2].equals("catalog")) {
                    // a list of catalogs: each named as its contents name it
                    String name = id.trim();
                    for (Content c : server.catalogue.contents.values()) {
                        if (name.equals(c.get("catalogId")) && c.get("catalogName") != null) {
                            name = c.get("catalogName");
                        }
                    }
                    xml.open("Item").leaf("name", name).leaf("catalogId", id.trim())
                            .leaf("imageUrl", Files.imageUrl(call, id.trim())).close("Item");
                } else if (content != null) {
                    xml.open("Item").leaf("name", content.name()).leaf("contentId", content.id)
                            .leaf("catalogId", content.get("catalogId")).leaf("imageUrl", Files.imageUrl(call, content.id))
                            .leaf("url", pageUrl(content));
                    if ("6".equals(content.type())) {
                        xml.leaf("newestNewsletter", content.name());
                    }
                    xml.close("Item");
                }
            }
            xml.close("ItemList").close("Block");
        }
        call.reply("0", xml.close("BlockList"));
    }

    /** The newspaper channel's welcome pictures: the newest issues named in store.properties. */
    public void getClientWelcomeInfo3(Call call) throws IOException {
        Xml xml = new Xml().leaf("pollingType", "1").leaf("pollingTime", server.catalogue.store.getProperty("welcome.pollingTime", "60"));
        for (String id : server.catalogue.store.getProperty("welcome.items", "").split(",")) {
            Content content = server.catalogue.content(id.trim());
            if (content != null) {
                xml.open("Item").leaf("showType", "1").leaf("detailUrl", pageUrl(content))
                        .leaf("imageUrl", Files.imageUrl(call, content.id)).leaf("shareText", content.name())
                        .leaf("onlineUrl", pageUrl(content)).close("Item");
            }
        }
        call.reply("0", xml);
    }

    /** A content's parts for its chapter list (magazine issues, chapters), as a block of entries. */
    public void getContentInfo(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        if (content == null) {
            call.reply(NO_CONTENT, "");
            return;
        }
        Xml xml = new Xml().open("Block").leaf("blockId", call.get("blockId")).leaf("blockType", "list")
                .leaf("blockTitle", content.name()).leaf("catalogId", content.get("catalogId")).close("Block");
        xml.leaf("totalRecordCount", content.chapters.size()).open("ContentInfoList");
        for (Chapter c : call.page(content.chapters)) {
            xml.open("ContentInfo").leaf("contentId", content.id).leaf("name", c.name)
                    .leaf("imageUrl", Files.imageUrl(call, content.id + c.id)).leaf("url", pageUrl(content)).close("ContentInfo");
        }
        call.reply("0", xml.close("ContentInfoList"));
    }

    /** A comic (or magazine) chapter: the chapter's XML, then its pages as one zip; a charged one's product. */
    public void getPartContent(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        Chapter chapter = content == null ? null : content.chapter(call.get("chapterId", "chapterID"));
        List<String[]> files = new java.util.ArrayList<String[]>();
        List<byte[]> contents = new java.util.ArrayList<byte[]>();
        if (chapter == null) {
            call.replyMultipart(NO_CONTENT, "", files, contents);
        } else if (chapter.charged()) {
            call.replyMultipart(MUST_BUY, product(call, content, chapter), files, contents);
        } else {
            String url = call.base() + "/files/comic/" + content.id + "/" + chapter.id + ".zip";
            Xml xml = new Xml().open("ChapterInfo");
            chapterFields(xml, chapter);
            xml.leaf("contentPath", url).leaf("fileExtension", "zip").leaf("resourceType", "1").close("ChapterInfo");
            files.add(new String[] {"application/zip", url});
            contents.add(Files.comic(java.util.Collections.singletonList(chapter)));
            call.replyMultipart("0", xml, files, contents);
        }
    }

    /** The ranks of each content provider (ranks.txt). */
    public void getCpRank(Call call) throws IOException {
        String cpId = call.get("cpId");
        Xml xml = new Xml().open("CpRankList");
        String open = null;
        for (String[] row : server.catalogue.table("ranks.txt")) {
            if (cpId != null && !cpId.equals(row[0])) {
                continue;
            }
            if (!row[0].equals(open)) {
                if (open != null) {
                    xml.close("RankStandardList").close("CpRank");
                }
                open = row[0];
                xml.open("CpRank").leaf("cpId", row[0]).leaf("cpName", row[1]).open("RankStandardList");
            }
            xml.open("RankStandard").leaf("id", row[2]).leaf("name", row[3]).close("RankStandard");
        }
        if (open != null) {
            xml.close("RankStandardList").close("CpRank");
        }
        call.reply("0", xml.close("CpRankList"));
    }

    /** The contents of one rank, in rank order, from start (1-based), count of them. */
    public void getCpSpecifiedRank(Call call) throws IOException {
        String rankId = call.get("rankStandardId");
        String cpId = call.get("cpId");
        for (String[] row : server.catalogue.table("ranks.txt")) {
            if ((cpId == null || cpId.equals(row[0])) && (rankId == null || rankId.equals(row[2]))) {
                String[] ids = row[4].split(",");
                Xml xml = new Xml().leaf("totalRecordCount", ids.length).open("ContentInfoList");
                for (String id : call.page(java.util.Arrays.asList(ids))) {
                    String[] book = server.catalogue.physical(id.trim());
                    Content content = server.catalogue.content(id.trim());
                    if (book != null) {
                        xml.open("ContentInfo").leaf("contentID", book[0]).leaf("contentName", book[1])
                                .leaf("catalogID", row[2]).leaf("catalogName", row[3]).leaf("price", book[3])
                                .leaf("smallLogo", Files.imageUrl(call, book[0])).close("ContentInfo");
                    } else if (content != null) {
                        contentInfo(call, xml.open("ContentInfo"), content).close("ContentInfo");
                    }
                }
                call.reply("0", xml.close("ContentInfoList"));
                return;
            }
        }
        call.reply("0", new Xml().leaf("totalRecordCount", 0));
    }

    /** The hot keywords and authors of store.properties, and the store's contents. */
    public void getHotSearchInfo(Call call) throws IOException {
        Xml xml = new Xml().open("HotKeywordList");
        int code = 1;
        for (String word : server.catalogue.store.getProperty("hot.keywords", "").split(",")) {
            if (word.trim().length() > 0) {
                xml.open("HotKeyword").leaf("keyword", word.trim()).leaf("code", code++).close("HotKeyword");
            }
        }
        xml.close("HotKeywordList").open("HotAuthorList");
        for (String author : server.catalogue.store.getProperty("hot.authors", "").split(",")) {
            if (author.trim().length() > 0) {
                xml.open("HotAuthor").leaf("name", author.trim()).close("HotAuthor");
            }
        }
        xml.close("HotAuthorList").open("HotContentList");
        for (Content content : server.catalogue.contents.values()) {
            xml.open("HotContent").leaf("name", content.name()).close("HotContent");
        }
        call.reply("0", xml.close("HotContentList"));
    }

    /** Printed books whose name (searchType 1), author (2) or either holds the keyword. */
    public void searchPhysicalContent(Call call) throws IOException {
        String keyword = call.get("keyword") == null ? "" : call.get("keyword").toLowerCase();
        int type = call.getInt("searchType", 1);
        Xml xml = new Xml().open("ContentList");
        for (String[] row : server.catalogue.table("physical.txt")) {
            boolean name = row[1].toLowerCase().contains(keyword);
            boolean author = row[2].toLowerCase().contains(keyword);
            if (type == 1 ? name : type == 2 ? author : name || author) {
                xml.open("Content").leaf("contentId", row[0]).leaf("contentName", row[1]).leaf("authorName", row[2]).close("Content");
            }
        }
        call.reply("0", xml.close("ContentList"));
    }

    public void getPhysicalContentInfo(Call call) throws IOException {
        String[] book = server.catalogue.physical(call.get("contentId", "contentID"));
        if (book == null) {
            call.reply(NO_CONTENT, "");
        } else {
            call.reply("0", new Xml().open("ContentInfo").leaf("contentName", book[1]).leaf("authorName", book[2])
                    .leaf("price", book[3]).leaf("publisher", book[4]).leaf("isbn", book[5]).close("ContentInfo"));
        }
    }

    public void getPhysicalBookDesc(Call call) throws IOException {
        String[] book = server.catalogue.physical(call.get("contentId", "contentID"));
        if (book == null) {
            call.reply(NO_CONTENT, "");
        } else {
            call.reply("0", new Xml().leaf("description", book[6]));
        }
    }

    /** The settings asked for by key (all of them when none is named), from store.properties. */
    public void getDescriptions(Call call) throws IOException {
        List<String> keys = call.all("keys");
        Xml xml = new Xml().open("DescriptionList");
        for (String name : server.catalogue.store.stringPropertyNames()) {
            if (name.startsWith("description.") && (keys.isEmpty() || keys.contains(name.substring(12)))) {
                xml.open("Description").leaf("key", name.substring(12))
                        .leaf("value", server.catalogue.store.getProperty(name)).close("Description");
            }
        }
        call.reply("0", xml.close("DescriptionList"));
    }

    /**
     * The newest client, when store.properties names one (the app sends no version of its own); its file is
     * served at /files/apk/. With none named the asking client is the newest: 7016.
     */
    public void checkUpdate(Call call) throws IOException {
        String version = server.catalogue.store.getProperty("update.version");
        if (version == null) {
            call.reply("7016", "");
            return;
        }
        call.reply("0", new Xml().open("ClientInfo").leaf("updateVersion", version)
                .leaf("updateURL", call.base() + "/files/apk/client-" + version + ".apk")
                .leaf("mustUpdate", "1".equals(server.catalogue.store.getProperty("update.mustUpdate")) ? "true" : "false")
                .leaf("updateMessage", server.catalogue.store.getProperty("update.message", "")).close("ClientInfo"));
    }

    /** The plug-ins of plugins.txt, each with the address of its zip. */
    public void getPluginList(Call call) throws IOException {
        Xml xml = new Xml().open("PluginInfoList");
        for (String[] row : server.catalogue.table("plugins.txt")) {
            String path = "/files/plugin/" + row[0] + ".zip";
            String url = call.base() + path;
            xml.open("PluginInfo").leaf("id", row[0]).leaf("pluginId", row[0]).leaf("name", row[1]).leaf("version", row[2])
                    .leaf("versionCode", row[3]).leaf("packageName", row[4]).leaf("url", url).leaf("downloadUrl", url)
                    .leaf("size", Files.file(server, path).length).close("PluginInfo");
        }
        call.reply("0", xml.close("PluginInfoList"));
    }

    /** The messages recommending the contents named in store.properties, each with its priority there (else 1). */
    public void getRecommendMsgList(Call call) throws IOException {
        Xml xml = new Xml().open("remmendMsgList");
        for (String id : server.catalogue.store.getProperty("recommend.items", "").split(",")) {
            Content content = server.catalogue.content(id.trim());
            if (content != null) {
                xml.open("remmendMsg").leaf("recommendMsgId", "r" + content.id)
                        .leaf("recommendType", call.get("recommendType") == null ? "1" : call.get("recommendType"))
                        .leaf("recommendTitile", content.name()).leaf("recommendDesc", content.get("summary"))
                        .leaf("contentId", content.id).leaf("contentType", content.type())
                        .leaf("recommendMsgPriority", server.catalogue.store.getProperty("recommend.priority." + content.id, "1"))
                        .leaf("picUrl", Files.imageUrl(call, content.id)).leaf("uesurl", pageUrl(content)).close("remmendMsg");
            }
        }
        call.reply("0", xml.close("remmendMsgList"));
    }

    /** The streams this client can play: one for each default rate it offers (by its defaultType). */
    public void adapterTerminalMediaCapacity(Call call) throws IOException {
        List<String> types = call.all("defaultType");
        List<String> urls = call.all("defaultDemandUrl");
        Xml xml = new Xml().open("StreamList");
        for (int i = 0; i < types.size() && i < urls.size(); i++) {
            xml.open("Stream").leaf("id", types.get(i)).leaf("url", java.net.URLEncoder.encode(urls.get(i), "UTF-8")).close("Stream");
        }
        call.reply("0", xml.close("StreamList"));
    }

    /** A content's chapter, volume or whole (as the request's download data names it). */
    public void downloadContent(Call call) throws IOException {
        download(call, call.get("chapterId", "chapterID") != null ? call.get("chapterId", "chapterID")
                : call.get("fascicleId") != null ? call.get("fascicleId") : "all");
    }

    public void batchDownloadChapter(Call call) throws IOException {
        download(call, join(call.all("chapterId").isEmpty() ? call.all("chapterID") : call.all("chapterId")));
    }

    public void batchDownloadFascicle(Call call) throws IOException {
        download(call, join(call.all("fascicleId")));
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id.trim());
        }
        return sb.length() == 0 ? "all" : sb.toString();
    }

    /** The address, name and size of the part's file; the product of its first charged chapter instead. */
    private void download(Call call, String part) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID", "bookId"));
        List<Chapter> chapters = content == null ? new java.util.ArrayList<Chapter>() : Files.chapters(content, part);
        if (chapters.isEmpty()) {
            call.reply(NO_CONTENT, "");
            return;
        }
        for (Chapter c : chapters) {
            if (c.charged()) {
                call.reply(MUST_BUY, product(call, content, c));
                return;
            }
        }
        Xml xml = downloadInfo(call, content, part, "DownloadInfo");
        if (call.op.equals("batchDownloadFascicle")) {
            // the batch of volumes: each volume's own file
            xml.open("FascicleInfoList");
            for (String volume : content.volumes().keySet()) {
                if (part.equals("all") || java.util.Arrays.asList(part.split(",")).contains(volume)) {
                    xml.raw(downloadInfo(call, content, volume, "FascicleInfo"));
                }
            }
            xml.close("FascicleInfoList");
        }
        call.reply("0", xml);
    }

    private Xml downloadInfo(Call call, Content content, String part, String element) throws IOException {
        String kind = Files.kind(content, part);
        String name = content.id + "-" + part + "." + Files.extension(kind);
        String path = "/files/" + kind + "/" + content.id + "/" + name.substring(content.id.length() + 1);
        String url = call.base() + path;
        String size = String.valueOf(Files.file(server, path).length);
        Xml xml = new Xml().open(element).leaf("url", url).leaf("downloadUrl", url).leaf("fileName", name).leaf("fileSize", size)
                .leaf("contentId", content.id);
        if (element.equals("FascicleInfo")) {
            xml.leaf("fascicleId", part).leaf("fascicleName", content.volumes().get(part));
        }
        return xml.leaf("transactionId", server.accounts.nextId("t")).leaf("type", content.type()).close(element);
    }
}
