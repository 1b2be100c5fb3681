/*
 * BookshelfDeleteHelper.dismissProgress notifies this when a delete or reset job ends.
 */
package com.obletec.bplusc.bookshelf;

public interface DismissCallback {
    void onFinish();
}
