/*
 * Maps shelf messages to login calls: what 2 passes the shelf's book change listener and what 3
 * its download change listener to LocalLoginUtil's loginWithCallback, and other codes are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class ShelfRefreshHandler extends Handler {
    final LocalBookShelf shelf;

    ShelfRefreshHandler(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                LocalLoginUtil.getInstance(shelf.activity).loginWithCallback(
                        shelf.bookChangeListener);
                break;
            case 3:
                LocalLoginUtil.getInstance(shelf.activity).loginWithCallback(
                        shelf.downloadChangeListener);
                break;
            default:
                break;
        }
    }
}
