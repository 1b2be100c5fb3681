package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Runs after the login a 9009 answer asked for: the chapter content is requested again.
 */
class ReaderLoginAgent extends LoginCallback2 {
    private final ComicReader reader;

    ReaderLoginAgent(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.sendGetPartContentRequest();
        reader.recordRequestOrder();
    }

    @Override
    public void onCancel() {
        reader.exitReader();
    }
}
