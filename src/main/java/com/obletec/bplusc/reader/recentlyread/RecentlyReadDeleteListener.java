package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 最近阅读点击listener
 */
class RecentlyReadDeleteListener implements View.OnClickListener {
    final RecentlyReadMoreView controller;

    final ReaderDialog dialog;

    final String bookmarkInfo;

    /**
     * 构造<br>
     */
    RecentlyReadDeleteListener(RecentlyReadMoreView controller, ReaderDialog dialog, String bookMarkInfo) {
        this.controller = controller;
        this.dialog = dialog;
        this.bookmarkInfo = bookMarkInfo;
    }

    @Override
    public void onClick(View view) {
        // Closes the confirm dialog before the loading hint appears.
        this.dialog.dismiss();

        controller.showLoadingHint();

        controller.refreshing = true;

        // 格式：contentId|bookmarkId
        String[] info = bookmarkInfo.split("\\|");
        // bookmarkInfo must contain a '|'. For example, "123|456" gives contentId "123" and
        // bookmarkId "456". Without a '|', info has one element and info[1] throws
        // ArrayIndexOutOfBoundsException.
        String contentId = info[0];
        String bookmarkId = info[1];

        String errorCode = ModuleCodes.moduleCode19 + (ModuleCodes.errorBase1 + 4);
        ErrorInfo error = new ErrorInfo("Service", errorCode, null);
        String log = "delete listview item entered: mContentID=" + contentId + ", mBookMarkid=" + bookmarkId;
        TrackLogger.getInstance().debug(controller.mParent, error, null, log);

        // Reset before sending so RecentlyReadHandler processes this reply rather than dropping it
        // as cancelled.
        controller.cancelled = false;

        DeleteBookmarkPresenter dbp = new DeleteBookmarkPresenter(controller.mParent, controller.requestHandler);
        Bundle params = new Bundle();
        params.putString("bookmarkId", bookmarkId);
        dbp.sendWithArgs(params);

        // Local rows for the content are removed right after sending, without waiting for the
        // server reply.
        BookmarkDao.getInstance(controller.mParent).removeByContentId(contentId);
    }
}
