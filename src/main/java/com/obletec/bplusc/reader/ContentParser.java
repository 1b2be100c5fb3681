package com.obletec.bplusc.reader;

/**
 * Told as the chapter product view pages sideways: while it scrolls and once a page is chosen.
 */
public interface ContentParser {
    void onPageScrolled(int position);

    void onPageSelected(int position);
}
