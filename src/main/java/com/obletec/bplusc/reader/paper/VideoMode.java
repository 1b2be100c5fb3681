package com.obletec.bplusc.reader.paper;

/**
 * One quality of a block's video: "low", "mid" or "high", and its stream url.
 */
public class VideoMode {
    final VideoBlock block;
    private String url;
    private String mode;

    public VideoMode(VideoBlock block) {
        this.block = block;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "VideoMode [mode=" + mode + ", url=" + url + "]";
    }
}
