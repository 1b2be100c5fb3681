package com.neusoft.reader.page;

/**
 * 该类表示一个逻辑页
 */
public class TextPageItem extends PageItem {

    // 当前页的标题
    private String title;

    // 代表一个逻辑页的纯文内容
    private String text;

    // 构造函数
    public TextPageItem() {

    }

    public String getTitle() {
        return title;
    }

    /**
     * getText is used for output the text of the paging
     * 
     * @return the content of the page
     */
    public String getText() {
        return text;
    }

    /**
     * 文本是否为空
     * 
     * @return true表示没有文本内容
     */
    public boolean isTextEmpty() {
        // Null text and zero-length text both count as empty, but getText() itself can still
        // return null.
        return text == null || text.length() <= 0;
    }

    /**
     * True when the note has text of its own.
     */
    public boolean hasText() {
        return !isTextEmpty();
    }

}
