package com.obletec.bplusc.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The default keyword the search box offers for each search category. The categories have fixed
 * keys; the keywords are kept in the "search_keyword" preferences (under the same names as the
 * getters below, without "get") and read by load().
 */
public final class SearchKeywordStore {

    private static final String PREFS = "search_keyword";

    private static String bookKeyword = "";
    private static String authorKeyword = "";
    private static String publisherKeyword = "";
    private static String tagKeyword = "";
    private static String descKeyword = "";
    private static String otherKeyword = "";
    private static String defaultKeyword = "";

    private SearchKeywordStore() {
    }

    /** Reads the stored keywords. */
    public static synchronized void load(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        bookKeyword = p.getString("BookKeyword", "");
        authorKeyword = p.getString("AuthorKeyword", "");
        publisherKeyword = p.getString("PublisherKeyword", "");
        tagKeyword = p.getString("TagKeyword", "");
        descKeyword = p.getString("DescKeyword", "");
        otherKeyword = p.getString("OtherKeyword", "");
        defaultKeyword = p.getString("DefaultKeyword", "");
    }

    // category keys, as the search screen's category numbers

    public static String getBookKey() {
        return "1";
    }

    public static String getAuthorKey() {
        return "2";
    }

    public static String getPublisherKey() {
        return "4";
    }

    public static String getTagKey() {
        return "5";
    }

    public static String getDescKey() {
        return "7";
    }

    public static String getBookKeyword() {
        return bookKeyword;
    }

    public static String getAuthorKeyword() {
        return authorKeyword;
    }

    public static String getPublisherKeyword() {
        return publisherKeyword;
    }

    public static String getTagKeyword() {
        return tagKeyword;
    }

    public static String getDescKeyword() {
        return descKeyword;
    }

    public static String getOtherKeyword() {
        return otherKeyword;
    }

    public static String getDefaultKeyword() {
        return defaultKeyword;
    }
}
