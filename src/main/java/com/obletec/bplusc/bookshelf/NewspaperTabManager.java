package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.app.CMActivity;

/**
 * The store pages' name for the holder of the newspaper tab's catalog ids: {@link LocalLoginUtil},
 * which keeps the config the server returned.
 */
public final class NewspaperTabManager {

    private NewspaperTabManager() {
    }

    public static LocalLoginUtil getInstance(CMActivity activity) {
        return LocalLoginUtil.getInstance(activity);
    }
}
