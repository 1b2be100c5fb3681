package com.obletec.bplusc.reader.parser.toc;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.parser.common.BookParser;

import java.util.List;

/**
 * Works out a local book's table of contents in the background; stopping it stops the parser
 * too, and the chapters found by then are kept.
 */
public class ChapterLoader extends Thread {

    private final BookParser parser;

    private volatile boolean stopped;

    private volatile List<BookmarkItem> chapters;

    public ChapterLoader(BookParser parser) {
        this.parser = parser;
    }

    @Override
    public void run() {
        if (!stopped && parser != null) {
            chapters = parser.getChapterList();
        }
    }

    /** The chapters, or null while they are still being worked out. */
    public List<BookmarkItem> getChapters() {
        return chapters;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (parser != null) {
            parser.setStopped(stopped);
        }
    }
}
