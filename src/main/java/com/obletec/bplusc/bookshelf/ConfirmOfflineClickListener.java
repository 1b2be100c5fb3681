/*
 * Confirm button of the offline-download prompt. It starts a bookshelf sync and then cancels the
 * dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;

class ConfirmOfflineClickListener implements View.OnClickListener {
    private BookshelfSync task;

    final LocalLoginUtil owner;
    
    final ReaderDialog dialog;
    
    ConfirmOfflineClickListener(LocalLoginUtil owner,ReaderDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The current CMActivity is looked up at click time, not taken from the owner, and each
        // click creates and starts a new sync task.
        task = new BookshelfSync(CMActivity.getCurrentActivity());
        task.startSync();
        dialog.cancel();
    }

}
