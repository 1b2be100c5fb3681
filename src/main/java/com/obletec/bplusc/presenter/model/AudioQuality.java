package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One bit rate a listening-book chapter is offered in, and the file to play for it. */
public class AudioQuality implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rate;
    public String url;

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
