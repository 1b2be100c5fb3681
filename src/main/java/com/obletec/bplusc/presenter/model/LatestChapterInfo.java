package com.obletec.bplusc.presenter.model;

/** The latest chapter of a book, as its chapter list shows it. */
public class LatestChapterInfo extends ChapterInfo {

    private static final long serialVersionUID = 1L;
}
