package com.obletec.bplusc.web;

import java.util.TimerTask;

/**
 * Fires when the page has not loaded within the timeout: tells the page's timeout handler, on
 * the page's thread.
 */
class TheThirdPartLoginWebPageTimeoutTask extends TimerTask {

    final TheThirdPartLoginWebPage page;

    TheThirdPartLoginWebPageTimeoutTask(TheThirdPartLoginWebPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.mTimeoutHandler.sendEmptyMessage(0);
    }
}
