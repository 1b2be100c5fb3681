package com.obletec.bplusc.presenter.model;

/** The description entry of a chapter list (magazines, comics): a chapter with its file's size. */
public class ChapterDescItem extends LatestChapterInfo {

    private static final long serialVersionUID = 1L;

    public String fileSize;
}
