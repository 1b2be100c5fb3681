/*
 * Callback that BookDetailDialog fires, through DialogDismissAdapter, once a delete it started has
 * finished.
 */
package com.obletec.bplusc.bookshelf;

public interface ActionCallback {
    void onDismiss();
}
