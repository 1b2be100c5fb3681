/*
 * Receives notifyFinished's message on the thread that created the helper and runs dismissProgress
 * whatever the message code.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
    final BookshelfDeleteHelper owner;

    DismissHandler(BookshelfDeleteHelper owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        owner.dismissProgress();
    }
}
