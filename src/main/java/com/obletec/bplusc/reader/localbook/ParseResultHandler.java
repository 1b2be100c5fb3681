/*
 * Turns parse progress codes into provider state, toasts and listener callbacks, on the looper of
 * the thread that created it. Code 1 opens the book. Codes 3 and 4 bracket chapter parsing, as
 * ChapterParseThread sends them. Any other code, including -1 from PageParseThread, is treated as
 * a failure and releases the provider.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.beldetix.client.R;

/**
 * Handle message after parsing completed
 *
 */
class ParseResultHandler extends Handler {
    final PageDataProvider pageProvider;

    ParseResultHandler(PageDataProvider pageProvider) {
        super();
        this.pageProvider = pageProvider;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0:
            if (pageProvider.listener != null) {
                pageProvider.listener.onParseStateChanged(0);
            }
            break;

        case 1:
            // If the parser has already been cleared, success is ignored: neither onBookOpened nor
            // the listener runs.
            if (pageProvider.bookParser != null) {
                pageProvider.onBookOpened();
                if (pageProvider.listener != null) {
                    pageProvider.listener.onParseStateChanged(1);
                }
            }
            break;

        case 3:
            // parsing stays false while chapters are parsed. PageListObserver stops reading at the
            // chapter's end only while this flag is true.
            pageProvider.parsing = false;
            Toast.makeText(pageProvider.context, pageProvider.context
                    .getString(R.string.parsing_chapter), Toast.LENGTH_SHORT).show();
            if (pageProvider.listener != null) {
                pageProvider.listener.onParseStateChanged(3);
            }
            break;

        case 4:
            pageProvider.parsing = true;
            pageProvider.updateChapterState();
            // The completion toast appears only when parsing produced a chapter list.
            if (pageProvider.chapters != null) {
                Toast.makeText(pageProvider.context, pageProvider.context
                        .getString(R.string.parsing_chapter_complete), Toast.LENGTH_SHORT).show();
            }
            if (pageProvider.listener != null) {
                pageProvider.listener.onParseStateChanged(4);
            }
            break;

        default:
            if (pageProvider.listener != null) {
                pageProvider.listener.onParseStateChanged(-1);
                // The format-specific toasts appear only when a listener is set, but release runs
                // either way.
                if (pageProvider.bookType != null && pageProvider.bookType.equalsIgnoreCase("epub")) {
                    Toast.makeText(pageProvider.context, pageProvider.context
                            .getString(R.string.not_support_encrypt), Toast.LENGTH_LONG).show();
                } else if (pageProvider.bookType != null && pageProvider.bookType.equalsIgnoreCase("umd")) {
                    Toast.makeText(pageProvider.context, pageProvider.context
                            .getString(R.string.not_support_format), Toast.LENGTH_LONG).show();
                }
            }
            pageProvider.release();
            break;
        }
    }
}
