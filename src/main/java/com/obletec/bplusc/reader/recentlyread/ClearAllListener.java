/*
 * Confirms clearing all reading records. It closes the dialog and puts RecentlyReadMoreView into
 * its loading state. It then asks the server to delete every system bookmark and empties the local
 * bookmark store.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.presenter.DeleteAllSystemBookmarkPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 清空所有阅读记录<br>
 */
class ClearAllListener implements View.OnClickListener {
    final ReaderDialog dialog;

    final RecentlyReadMoreView controller;

    /**
     * 构造<br>
     */
    ClearAllListener(RecentlyReadMoreView controller, ReaderDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        controller.showLoadingHint();

        controller.refreshing = true;

        // Reset so that RecentlyReadHandler processes the reply to this request instead of
        // dropping it as cancelled.
        controller.cancelled = false;

        DeleteAllSystemBookmarkPresenter dasbp = new DeleteAllSystemBookmarkPresenter(controller.mParent,
                controller.requestHandler);
        Bundle params = new Bundle();
        dasbp.sendWithArgs(params);

        // The local store is cleared right after the request is sent, without waiting for the
        // server's result.
        BookmarkDao.getInstance(controller.mParent).clearAll();
    }
}
