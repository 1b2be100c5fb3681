package com.obletec.bplusc.reader.ui.block;

/**
 * A hot search keyword and the code the store knows it by.
 */
public class HotKeywordItem {

    private final String keyword;

    private final String code;

    public HotKeywordItem(String keyword, String code) {
        this.keyword = keyword;
        this.code = code;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCode() {
        return code;
    }
}
