package com.obletec.bplusc.reader.widget;

/**
 * Hears a paged list's page indicator: a page was picked, or the next or previous page asked for.
 */
public interface PageNavigationListener {

    /** page counts from 0. */
    void onPageSelected(int page, int pageCount);

    void onNextPage();

    void onPreviousPage();
}
