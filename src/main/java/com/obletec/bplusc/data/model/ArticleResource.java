package com.obletec.bplusc.data.model;

import java.io.Serializable;

/** One resource of an article in a book file: where it is and which bytes of the text it holds. */
public class ArticleResource implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The resource's path inside the book file, e.g. "chapters/12/text.txt". */
    public String url;

    /** The offset of its text within the chapter, in characters. */
    public int offset;

    /** The length of its text, in characters. */
    public int length;
}
