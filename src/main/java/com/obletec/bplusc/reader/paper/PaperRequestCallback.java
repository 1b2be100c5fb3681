package com.obletec.bplusc.reader.paper;

/**
 * Asks the newspaper reader for a page: 1000 the page itself, 1999 the previous one, 2001 the
 * next one.
 */
public interface PaperRequestCallback {
    void requestPage(int requestType, String url);
}
