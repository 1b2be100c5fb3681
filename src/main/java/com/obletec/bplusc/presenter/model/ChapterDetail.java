package com.obletec.bplusc.presenter.model;

/** The chapter a chapter list was opened at. */
public class ChapterDetail extends ChapterInfo {

    private static final long serialVersionUID = 1L;
}
