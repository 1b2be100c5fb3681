package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Runs after the login the exit prompt's "keep on shelf" asked for: the comic is put on the shelf
 * at the current page, then the reader closes.
 */
class PendingLoginAgent extends LoginCallback2 {
    private final ComicReader reader;

    PendingLoginAgent(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        if (reader.comicView != null) {
            ComicReader.recordShelfBookmark(reader, true);
        }
        reader.exitReader();
    }
}
