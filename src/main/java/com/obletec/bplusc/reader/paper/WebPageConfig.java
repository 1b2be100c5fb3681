package com.obletec.bplusc.reader.paper;

/**
 * What the newspaper web view tells its reader: the pages before and after the shown one (with
 * their share information), a changed article, the content the page script hands over, and the
 * reader's flips.
 */
public interface WebPageConfig {
    void onDeliveryNext(String current, String next, DismissOnClickListener callback);

    void onDeliveryPrevious(String current, String prev, DismissOnClickListener callback);

    void onArticleChanged(boolean articleChanged);

    void onContentLoaded(String content);

    void onNextPage();

    void onPreviousPage();
}
