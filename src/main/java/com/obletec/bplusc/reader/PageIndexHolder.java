package com.obletec.bplusc.reader;

/**
 * Holds the page picked last, counted from 1.
 */
interface PageIndexHolder {
    int getPageIndex();
}
