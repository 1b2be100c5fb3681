package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.xml.ItemBinder;

/** Reads the chapter a subscribe or chapter reply cached at a path delivers to the book reader. */
public final class BookInfoParser {

    private BookInfoParser() {
    }

    /** The chapter; null when the file is missing or holds none. */
    public static ChapterInfo parse(String path) {
        return ChapterInfoParser.getInstance().parse(ItemBinder.load(path));
    }
}
