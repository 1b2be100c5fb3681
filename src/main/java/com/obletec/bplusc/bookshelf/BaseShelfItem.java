package com.obletec.bplusc.bookshelf;

/**
 * One cell of the bookshelf grid: a book, a folder, an empty placeholder, the member-zone entry at
 * the top or the "stroll the store" entry at the bottom. Its kind is itemType; the code names the
 * same kinds in several words, so the constants below pair up.
 */
public class BaseShelfItem {

    public static final int TYPE_BOOK = 0;
    public static final int KIND_BOOK = TYPE_BOOK;
    public static final int BOOK = TYPE_BOOK;
    public static final int ITEM_TYPE_BOOK = TYPE_BOOK;

    public static final int TYPE_FOLDER = 1;
    public static final int FOLDER = TYPE_FOLDER;

    /** A cell that only fills a row. */
    public static final int TYPE_PLACEHOLDER = 2;
    public static final int TYPE_EMPTY = TYPE_PLACEHOLDER;
    public static final int PLACEHOLDER_KIND = TYPE_PLACEHOLDER;

    /** The member-zone entry that opens the membership page, first in the grid. */
    public static final int TYPE_ADD = 3;
    public static final int MEMBER_ZONE = TYPE_ADD;
    public static final int TYPE_TOP_SPACER = TYPE_ADD;

    /** The entry that opens the store, last in the grid. */
    public static final int TYPE_STROLL = 4;
    public static final int BOOKSTORE = TYPE_STROLL;
    public static final int TYPE_BOTTOM_SPACER = TYPE_STROLL;

    /** The kind of cell; a new item is a book. */
    public int itemType = TYPE_BOOK;

    /** Whether the cell shows anything (placeholders do not). */
    public boolean visible = true;

    /** Whether the cell can be ticked in edit mode. */
    public boolean checkable = true;

    /** Whether the cell is ticked; the bottom bar counts it as selected. */
    public boolean selected;
}
