package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Runs after login for the title bar's bookmark icon: saves a user bookmark at the current page.
 */
class FavoriteLoginCallback extends LoginCallback2 {
    private final ComicReader reader;

    FavoriteLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        if (reader.comicView != null) {
            reader.requestPageInfo(reader.comicView.getCurrentPage());
        }
    }
}
