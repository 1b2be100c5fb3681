/*
 * Selects which payload SubscribeContent2Presenter builds: book info parsed from the cache file,
 * or the cached document.
 */
package com.obletec.bplusc.presenter;

public enum ReaderMode {
    BOOK_READER,
    LISTENING_BOOK;
}
