package com.obletec.bplusc.logging;

import java.util.Locale;

/**
 * Sort information of book and folder names: the key names are ordered by, and the initial the
 * shelf groups them under.
 */
public final class BookInfoManager {

    private static final BookInfoManager INSTANCE = new BookInfoManager();

    private BookInfoManager() {
    }

    public static BookInfoManager getInstance() {
        return INSTANCE;
    }

    /** The name trimmed and lower-cased; "" for null. */
    public String getSortKey(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /** The upper-case first letter of the name, or "#" when it doesn't start with a Latin letter. */
    public String getInitial(String name) {
        String key = getSortKey(name);
        if (key.length() > 0) {
            char c = key.charAt(0);
            if (c >= 'a' && c <= 'z') {
                return String.valueOf(Character.toUpperCase(c));
            }
        }
        return "#";
    }

    /** The sort information kept with a shelf item: its sort key. */
    public Object getInfo(String name) {
        return getSortKey(name);
    }
}
