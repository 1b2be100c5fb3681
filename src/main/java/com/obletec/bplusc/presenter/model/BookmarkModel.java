package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.BookmarkEntry;

/** The book reader's name for a bookmark it read back from the server: a {@link BookmarkEntry}. */
public class BookmarkModel extends BookmarkEntry {

    private static final long serialVersionUID = 1L;
}
