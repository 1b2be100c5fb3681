/*
 * Request handlers for per-user store data: each looks up the caller's Account through the
 * server's accounts, holds that Account's lock while it reads or changes the Account's
 * collections, and answers through call.reply with XML built by Xml. Bookmark and note ids come
 * from accounts.nextId. Most list replies report totalRecordCount for everything that matched but
 * write only the page that call.page picks. Content names, chapters and images come from the
 * server's catalogue and Files.
 */
package com.beldetix.store;

import com.beldetix.store.Accounts.Account;
import com.beldetix.store.Catalogue.Chapter;
import com.beldetix.store.Catalogue.Content;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the store server stand-in: what each user keeps on the server (bookmarks and reading positions,
 * notes, favourites, the cloud shelf, comments, votes and marks, cart, user info), in memory, told apart by
 * the x-obletec-msisdn header; acknowledgements answer 0.
 */
public final class UserOps {

    /** The app's code for a bookmark already kept at that place; its id comes with it. */
    static final String BOOKMARK_EXISTS = "3124";
    /** The app's code for a full bookmark shelf. */
    static final String SHELF_FULL = "3125";
    /** A user keeps at most this many bookmarks. */
    static final int MAX_BOOKMARKS = 200;

    private final StoreServer server;

    UserOps(StoreServer server) {
        this.server = server;
    }

    private Account user(Call call) {
        return server.accounts.state(call.user());
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    // ---- favourites

    public void addFavorite(Call call) throws IOException {
        Account user = user(call);
        String id = call.get("contentID", "contentId");
        synchronized (user) {
            if (id != null && !user.favourites.contains(id)) {
                user.favourites.add(id);
            }
        }
    }

    public void deleteFavorite(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            user.favourites.remove(call.get("contentID", "contentId"));
        }
    }

    // ---- bookmarks: markType 0 is the reading position the readers keep (system bookmark), others the user's own

    private Map<String, String> bookmark(Account user, String contentId, String chapterId, String position, String markType) {
        Map<String, String> mark = new LinkedHashMap<String, String>();
        mark.put("bookmarkID", server.accounts.nextId("m"));
        mark.put("contentID", contentId);
        mark.put("chapterID", chapterId);
        mark.put("position", position == null ? "0" : position);
        mark.put("markType", markType);
        mark.put("time", now());
        user.bookmarks.put(mark.get("bookmarkID"), mark);
        return mark;
    }

    /** The reader's position in a content: kept once per content, moved on each call. */
    private void systemBookmark(Account user, String contentId, String chapterId, String position) {
        if (contentId == null) {
            return;
        }
        synchronized (user) {
            for (Iterator<Map<String, String>> it = user.bookmarks.values().iterator(); it.hasNext(); ) {
                Map<String, String> mark = it.next();
                if ("0".equals(mark.get("markType")) && contentId.equals(mark.get("contentID"))) {
                    it.remove();
                }
            }
            bookmark(user, contentId, chapterId, position, "0");
        }
    }

    public void addSystemBookmark(Call call) throws IOException {
        systemBookmark(user(call), call.get("contentID", "contentId"), call.get("chapterID", "chapterId"), call.get("position"));
    }

    public void batchAddSystemBookmark(Call call) throws IOException {
        Account user = user(call);
        for (Map<String, String> mark : call.objects("bookmarkList")) {
            systemBookmark(user, value(mark, "contentID", "contentId"), value(mark, "chapterID", "chapterId"), value(mark, "position"));
        }
    }

    private static String value(Map<String, String> object, String... names) {
        for (String name : names) {
            for (Map.Entry<String, String> e : object.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && e.getValue().length() > 0) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    public void deleteAllSystemBookmark(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            for (Iterator<Map<String, String>> it = user.bookmarks.values().iterator(); it.hasNext(); ) {
                if ("0".equals(it.next().get("markType"))) {
                    it.remove();
                }
            }
        }
    }

    public void addUserBookmark(Call call) throws IOException {
        Account user = user(call);
        String contentId = call.get("contentID", "contentId");
        String chapterId = call.get("chapterID", "chapterId");
        String position = call.get("position") == null ? "0" : call.get("position");
        String markType = call.get("markType") == null ? "1" : call.get("markType");
        synchronized (user) {
            for (Map<String, String> mark : user.bookmarks.values()) {
                if (markType.equals(mark.get("markType")) && String.valueOf(contentId).equals(mark.get("contentID"))
                        && String.valueOf(chapterId).equals(mark.get("chapterID")) && position.equals(mark.get("position"))) {
                    call.reply(BOOKMARK_EXISTS, new Xml().open("Bookmark").leaf("bookmarkID", mark.get("bookmarkID")).close("Bookmark"));
                    return;
                }
            }
            if (user.bookmarks.size() >= MAX_BOOKMARKS) {
                call.reply(SHELF_FULL, "");
                return;
            }
            Map<String, String> mark = bookmark(user, contentId, chapterId, position, markType);
            call.reply("0", new Xml().open("Bookmark").leaf("bookmarkID", mark.get("bookmarkID")).close("Bookmark"));
        }
    }

    public void deleteBookmark(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            user.bookmarks.remove(call.get("bookmarkId", "bookmarkID"));
        }
    }

    public void batchDeleteBookmark(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            for (String id : call.all("bookmarkIds")) {
                user.bookmarks.remove(id.trim());
            }
        }
    }

    /** The user's bookmarks of a mark type (all when none is named), newest first. */
    private List<Map<String, String>> marks(Account user, String markType, String contentId) {
        List<Map<String, String>> marks = new ArrayList<Map<String, String>>();
        synchronized (user) {
            for (Map<String, String> mark : user.bookmarks.values()) {
                if ((markType == null || markType.equals(mark.get("markType")))
                        && (contentId == null || contentId.equals(mark.get("contentID")))) {
                    marks.add(0, mark);
                }
            }
        }
        return marks;
    }

    /** A bookmark with what the store knows of its content and chapter. */
    private Xml markInfo(Call call, Xml xml, String element, Map<String, String> mark) {
        Content content = server.catalogue.content(mark.get("contentID"));
        Chapter chapter = content == null ? null : content.chapter(mark.get("chapterID"));
        xml.open(element).leaf("bookmarkID", mark.get("bookmarkID")).leaf("bookmarkType", mark.get("markType"))
                .leaf("contentID", mark.get("contentID")).leaf("chapterID", mark.get("chapterID"))
                .leaf("position", mark.get("position")).leaf("time", mark.get("time")).leaf("createTime", mark.get("time"));
        if (content != null) {
            xml.leaf("contentName", content.name()).leaf("contentType", content.type())
                    .leaf("bigLogo", Files.imageUrl(call, content.id)).leaf("smallLogo", Files.imageUrl(call, content.id));
        }
        if (chapter != null) {
            xml.leaf("chapterName", chapter.name);
        }
        return xml.close(element);
    }

    private Xml markList(Call call, List<Map<String, String>> marks, String element) {
        Xml xml = new Xml().leaf("totalRecordCount", marks.size()).open("ContentInfoList");
        for (Map<String, String> mark : call.page(marks)) {
            markInfo(call, xml, element, mark);
        }
        return xml.close("ContentInfoList");
    }

    public void getUserBookmark(Call call) throws IOException {
        call.reply("0", markList(call, marks(user(call), call.get("markType"), call.get("contentID", "contentId")), "ContentInfo"));
    }

    /**
     * The newest bookmark of the mark type asked for (3, the shelf's, when none is) of each content of the store
     * (reading positions for the shelf and recently read): the content's fields, its bookmark in BookmarkList/Bookmark.
     */
    public void getNewBookmark(Call call) throws IOException {
        List<Map<String, String>> newest = new ArrayList<Map<String, String>>();
        List<String> seen = new ArrayList<String>();
        String markType = call.get("markType") == null ? "3" : call.get("markType");
        for (Map<String, String> mark : marks(user(call), markType, null)) {
            if (!seen.contains(mark.get("contentID")) && server.catalogue.content(mark.get("contentID")) != null) {
                seen.add(mark.get("contentID"));
                newest.add(mark);
            }
        }
        Xml xml = new Xml().open("GetUserBookmarkRsp").leaf("totalRecordCount", newest.size()).open("ContentInfoList");
        for (Map<String, String> mark : call.page(newest)) {
            BookOps.contentInfo(call, xml.open("ContentInfo"), server.catalogue.content(mark.get("contentID"))).open("BookmarkList");
            markInfo(call, xml, "Bookmark", mark).close("BookmarkList").close("ContentInfo");
        }
        call.reply("0", xml.close("ContentInfoList").close("GetUserBookmarkRsp"));
    }

    public void getContentBookmark(Call call) throws IOException {
        Xml xml = new Xml();
        List<Map<String, String>> marks = marks(user(call), null, call.get("contentId", "contentID"));
        xml.leaf("totalRecordCount", marks.size()).open("BookmarkList");
        for (Map<String, String> mark : marks) {
            markInfo(call, xml, "Bookmark", mark);
        }
        call.reply("0", xml.close("BookmarkList"));
    }

    // ---- notes

    private Xml note(Call call, Xml xml, Map<String, String> note) {
        Content content = server.catalogue.content(note.get("contentId"));
        return xml.open("Note").leaf("noteId", note.get("noteId")).leaf("contentId", note.get("contentId"))
                .leaf("chapterID", note.get("chapterID")).leaf("contentName", content == null ? null : content.name())
                .leaf("noteContent", note.get("noteContent")).leaf("createTime", note.get("time")).close("Note");
    }

    public void addUserNotes(Call call) throws IOException {
        Account user = user(call);
        Map<String, String> note = new LinkedHashMap<String, String>();
        note.put("noteId", server.accounts.nextId("n"));
        note.put("contentId", call.get("contentId", "contentID"));
        note.put("chapterID", call.get("chapterId", "chapterID"));
        note.put("noteContent", call.get("noteContent"));
        note.put("time", now());
        synchronized (user) {
            user.notes.put(note.get("noteId"), note);
        }
        call.reply("0", note(call, new Xml(), note));
    }

    public void updateUserNote(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            Map<String, String> note = user.notes.get(call.get("noteId"));
            if (note == null) {
                call.reply(BookOps.NO_CONTENT, "");
                return;
            }
            note.put("noteContent", call.get("noteContent"));
            call.reply("0", note(call, new Xml(), note));
        }
    }

    public void deleteUserNotes(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            user.notes.remove(call.get("noteId"));
        }
    }

    private void notes(Call call, String contentId) throws IOException {
        Account user = user(call);
        Xml xml = new Xml();
        synchronized (user) {
            List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
            for (Map<String, String> note : user.notes.values()) {
                if (contentId == null || contentId.equals(note.get("contentId"))) {
                    notes.add(note);
                }
            }
            xml.leaf("totalRecordCount", notes.size()).open("NoteList");
            for (Map<String, String> note : call.page(notes)) {
                note(call, xml, note);
            }
        }
        call.reply("0", xml.close("NoteList"));
    }

    public void getUserNotes(Call call) throws IOException {
        notes(call, call.get("contentId", "contentID"));
    }

    public void getContentNotes(Call call) throws IOException {
        notes(call, call.get("contentId", "contentID"));
    }

    // ---- cart (printed books)

    private void cart(Call call, Account user) throws IOException {
        Xml xml = new Xml().open("CartItemList");
        synchronized (user) {
            for (Map.Entry<String, Integer> item : user.cart.entrySet()) {
                String[] book = server.catalogue.physical(item.getKey());
                xml.open("CartItem").leaf("id", item.getKey()).leaf("contentID", item.getKey())
                        .leaf("name", book == null ? null : book[1]).leaf("price", book == null ? null : book[3])
                        .leaf("count", item.getValue()).leaf("imageUrl", Files.imageUrl(call, item.getKey())).close("CartItem");
            }
        }
        call.reply("0", xml.close("CartItemList"));
    }

    public void getBookCart(Call call) throws IOException {
        cart(call, user(call));
    }

    public void getBookCart4Guest(Call call) throws IOException {
        cart(call, user(call));
    }

    public void modifyCartInfo(Call call) throws IOException {
        Account user = user(call);
        String id = call.get("contentId", "contentID");
        synchronized (user) {
            if (id == null || !user.cart.containsKey(id)) {
                call.reply(BookOps.NO_CONTENT, "");
                return;
            }
            user.cart.put(id, Math.max(1, call.getInt("count", 1)));
        }
    }

    public void deleteCartItem(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            user.cart.remove(call.get("contentId", "contentID"));
        }
    }

    public void clearUserCart(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            user.cart.clear();
        }
    }

    // ---- cloud shelf

    /** Keeps the shelf rows the app backs up (bak_cloud_list items of its backup data), by content. */
    public void bakCloudBookShelf(Call call) throws IOException {
        Account user = user(call);
        synchronized (user) {
            for (Map<String, String> row : call.objects("bak_cloud_list")) {
                String contentId = value(row, "contentId", "contentID");
                if (contentId != null) {
                    user.shelf.put(contentId, row);
                }
            }
        }
    }

    /**
     * The kept shelf rows of the list asked for (onlineOrdownload: 0 the books read online, 1 the downloaded), from
     * start (1-based), count of rows (-1: all), each with what the store knows of its content.
     */
    public void syncCloudBookShelf(Call call) throws IOException {
        Account user = user(call);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        synchronized (user) {
            for (Map<String, String> row : user.shelf.values()) {
                String list = value(row, "onlineOrDownload");
                if (list == null || call.get("onlineOrdownload") == null || list.equals(call.get("onlineOrdownload"))) {
                    rows.add(row);
                }
            }
        }
        Xml xml = new Xml().leaf("totalRecordCount", rows.size()).leaf("onlineOrdownload", call.get("onlineOrdownload"))
                .open("ContentInfoList");
        for (Map<String, String> row : call.page(rows)) {
            Content content = server.catalogue.content(value(row, "contentId", "contentID"));
            if (content == null) {
                continue;
            }
            Chapter chapter = content.chapter(value(row, "chapterId", "chapterID"));
            Chapter latest = content.chapters.isEmpty() ? null : content.chapters.get(content.chapters.size() - 1);
            String time = value(row, "timeStamp");
            BookOps.contentInfo(call, xml.open("ContentInfo"), content).leaf("isSerial", content.get("isSerial"))
                    .leaf("isUpdate", "0").leaf("isfinish", content.get("isFinish"))
                    .raw(latest == null ? "" : new Xml().open("LastestChapter").leaf("chapterID", latest.id)
                            .leaf("chapterName", latest.name).close("LastestChapter")).open("BookmarkList").open("Bookmark")
                    .leaf("bookmarkID", "s" + content.id).leaf("bookmarkType", "0").leaf("chapterID", chapter == null ? null : chapter.id)
                    .leaf("chapterName", chapter == null ? null : chapter.name).leaf("position", value(row, "position"))
                    .leaf("readSchedule", value(row, "readSchedule")).leaf("timeStamp", time == null ? now() : time)
                    .leaf("folderId", value(row, "folderId")).leaf("folderName", value(row, "folderName"))
                    .leaf("floderLastTime", value(row, "folderLastTime"))
                    .close("Bookmark").close("BookmarkList").close("ContentInfo");
        }
        call.reply("0", xml.close("ContentInfoList"));
    }

    // ---- comments, marks, votes

    public void submitComment(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        String text = call.get("content");
        if (content == null || text == null) {
            call.reply(BookOps.NO_CONTENT, "");
            return;
        }
        Account user = user(call);
        synchronized (user) {
            user.info.put("comment." + content.id, text);
        }
    }

    /** A content's mark: once per user (7102 when already given), answered with the content's average. */
    public void markContent(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        if (content == null) {
            call.reply(BookOps.NO_CONTENT, "");
            return;
        }
        Account user = user(call);
        String code = "0";
        synchronized (user) {
            if (user.info.containsKey("mark." + content.id)) {
                code = "7102";
            } else {
                user.info.put("mark." + content.id, String.valueOf(call.getInt("mark", 0)));
            }
        }
        call.reply(code, new Xml().leaf("contentId", content.id).leaf("mark", server.accounts.average("mark." + content.id)));
    }

    public void submitVote(Call call) throws IOException {
        Content content = server.catalogue.content(call.get("contentId", "contentID"));
        if (content == null) {
            call.reply(BookOps.NO_CONTENT, "");
            return;
        }
        Account user = user(call);
        synchronized (user) {
            user.info.put("vote." + content.id, "1");
        }
        call.reply("0", new Xml().leaf("contentId", content.id).leaf("voteCount", server.accounts.count("vote." + content.id)));
    }

    // ---- user info

    public void getUserInfo(Call call) throws IOException {
        Account user = user(call);
        Xml xml = new Xml().open("UserInfo").open("ParameterList");
        synchronized (user) {
            for (Map.Entry<String, String> e : user.info.entrySet()) {
                if (!e.getKey().contains(".")) {
                    xml.open("Parameter").leaf("name", e.getKey()).leaf("value", e.getValue()).close("Parameter");
                }
            }
        }
        call.reply("0", xml.close("ParameterList").close("UserInfo"));
    }

    public void modifyUserInfo(Call call) throws IOException {
        Account user = user(call);
        List<String> names = call.all("names");
        List<String> values = call.all("values");
        synchronized (user) {
            for (int i = 0; i < names.size() && i < values.size(); i++) {
                if (!names.get(i).contains(".")) {
                    user.info.put(names.get(i), values.get(i));
                }
            }
        }
    }

    // ---- acknowledgements: taken, nothing kept

    public void downloadContentAck(Call call) throws IOException {
    }

    public void recommendMsgClick(Call call) throws IOException {
    }

    public void saveAOIToken(Call call) throws IOException {
    }

    public void feedback(Call call) throws IOException {
    }

    public void recommendedContent(Call call) throws IOException {
    }

    public void recommendedService(Call call) throws IOException {
    }

    public void shareContentWibo(Call call) throws IOException {
    }
}
