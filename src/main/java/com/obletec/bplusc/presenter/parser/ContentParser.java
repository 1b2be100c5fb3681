package com.obletec.bplusc.presenter.parser;

/**
 * The comic reader's chapter reader: the same as {@link ChapterInfoParser}, the chapter's file
 * given by its contentPath, fileExtension and resourceType.
 */
public class ContentParser extends ChapterInfoParser {

    private static ContentParser instance;

    public static synchronized ContentParser getInstance() {
        if (instance == null) {
            instance = new ContentParser();
        }
        return instance;
    }

    private ContentParser() {
        super(null);
    }
}
