package com.obletec.bplusc.bookfile.model;

import java.io.Serializable;

/** What a book file says about its book (or newspaper issue). */
public class BookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bookId;

    public String name;

    public String author;

    public String summary;

    /** For a newspaper: its name, issue and date. */
    public String paperName;

    public String issueNumber;

    public String publishDate;
}
