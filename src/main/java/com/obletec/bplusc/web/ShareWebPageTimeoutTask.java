package com.obletec.bplusc.web;

import java.util.TimerTask;

/**
 * Fires when the page has not loaded within the timeout: tells the page's timeout handler, on
 * the page's thread.
 */
class ShareWebPageTimeoutTask extends TimerTask {

    final ShareWebPage page;

    ShareWebPageTimeoutTask(ShareWebPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.mTimeoutHandler.sendEmptyMessage(0);
    }
}
