package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The chapter a chapter list was opened at. */
public class ChapterDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public String chapterId;
    public String chapterName;
    public boolean downloaded;

}
