package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The latest chapter of a book. */
public class LatestChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String chapterId;
    public String chapterName;
    public boolean downloaded;

}
