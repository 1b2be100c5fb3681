/*
 * Runs the chapter readiness check on a background thread and reports the result through the
 * provider's handler: 1 when the chapter is ready, otherwise -1. A NullPointerException during the
 * check is logged and also reported as -1.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.logging.AppLogger;

/**
 * The thread of pagination
 *
 */
class PageParseThread extends Thread {
    final PageDataProvider pageProvider;

    PageParseThread(PageDataProvider pageProvider) {
        super();
        this.pageProvider = pageProvider;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        try {
            AppLogger.debug("PageDataProvider","parsing thread starting....");
            // If the chapter is ready but there is no handler, control falls to the else branch,
            // which then sends nothing.
            if (pageProvider.isChapterReady() && pageProvider.handler != null) {
                pageProvider.handler.sendEmptyMessage(1);
            } else {
                if (pageProvider.handler != null) {
                    pageProvider.handler.sendEmptyMessage(-1);
                }
            }
            AppLogger.debug("PageDataProvider","parsing thread finished....");
        } catch (NullPointerException e) {
            AppLogger.debug("PageDataProvider","parsing thread NullPointerException");
            if (pageProvider != null && pageProvider.handler != null) {
                pageProvider.handler.sendEmptyMessage(-1);
            }
        }
    }
}
