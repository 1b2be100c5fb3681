package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Runs after login: sends the monthly ticket purchase again.
 */
class SecondaryLoginAgent extends LoginCallback2 {
    private final ComicReader reader;

    SecondaryLoginAgent(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.sendBuyMonthRequest();
    }
}
