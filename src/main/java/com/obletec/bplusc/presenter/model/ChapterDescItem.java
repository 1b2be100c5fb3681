package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The description entry of a chapter list (magazines, comics). */
public class ChapterDescItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String chapterId;
    public String chapterName;
    public String fileSize;
    public boolean downloaded;

}
