package com.obletec.bplusc.presenter.model;

/** One chapter of a chapter-list group: the chapter as the list blocks show it, with its status. */
public class ChapterEntry extends ChapterItem {

    private static final long serialVersionUID = 1L;

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
