/*
 * Parses the book's chapters off the main thread and writes them into the shared provider. The
 * work is bracketed by message 3 before and message 4 after, sent on the provider's handler.
 * Without a book parser the thread does nothing.
 */
package com.obletec.bplusc.reader.localbook;

/**
 * Chapter parse in background thread, send message to listener after complete
 *
 */
class ChapterParseThread extends Thread {
    final PageDataProvider pageProvider;

    ChapterParseThread(PageDataProvider pageProvider) {
        super();
        this.pageProvider = pageProvider;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        if (pageProvider.bookParser != null) {
            if (pageProvider.handler != null) {
                pageProvider.handler.sendEmptyMessage(3);
            }
            pageProvider.chapters = pageProvider.bookParser.parseChapters();
            pageProvider.parsing = true;
            if (pageProvider.handler != null) {
                pageProvider.handler.sendEmptyMessage(4);
            }
        }
    }
}
