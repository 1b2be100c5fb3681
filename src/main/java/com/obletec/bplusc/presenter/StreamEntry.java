package com.obletec.bplusc.presenter;

import java.io.Serializable;
import java.util.ArrayList;

/** One video stream of a paper: its id and address. */
public class StreamEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
