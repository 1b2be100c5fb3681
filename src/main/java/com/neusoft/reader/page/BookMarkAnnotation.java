package com.neusoft.reader.page;

/**
 * A bookmark set on a page; drawn as the bookmark sign when the page's annotations are drawn.
 */
public class BookMarkAnnotation extends PageItem {

    public BookMarkAnnotation() {
    }
}
