/*
 * Sends the catalogue request again, then records the request order; ReaderLoginAgent makes the
 * same pair of calls for chapter content.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Runs after login: requests the chapter catalogue again.
 */
class DeferredLoginAgent extends LoginCallback2 {
    private final ComicReader reader;

    DeferredLoginAgent(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.sendCatalogRequest();
        reader.recordRequestOrder();
    }
}
