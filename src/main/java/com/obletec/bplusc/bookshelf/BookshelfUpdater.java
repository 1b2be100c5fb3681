/*
 * Drives a shelf update. startSync stores the sync mode and, when connected, requests all
 * bookmarks, with replies going to an UpdaterHandler. A successful reply reaches handleResponse,
 * which parses two bookmark lists and hands them to a low-priority BookshelfSyncThread; that
 * thread merges them through the BookshelfSyncManager according to syncType. Results go out as a
 * bookmark update broadcast, and handler messages with what 1 trigger an image update broadcast.
 * cancel only sets a flag that makes the handler ignore later messages.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.login.LoginBookmarkRequest;
import com.obletec.bplusc.login.LoginRequestType;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.NewBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * 书架更新实现类
 */
public class BookshelfUpdater {
    
    Context context;
    /**
     * The handler is created with the instance, so it is bound to the looper of the thread that
     * constructs the updater.
     */
    private Handler handler = new UpdaterHandler(this);
    
    /**
     * 书架数据同步，同步由服务器获取到的和本地有的记录
     */
    BookshelfSyncManager bookshelfSync;
    
    /**
     * 同步类型，决定同步线程执行的同步方式
     */
    int syncType = 0;
    /**
     * Set by cancel and cleared by startSync; UpdaterHandler drops messages while it is true, but
     * a sync thread that has already started keeps running.
     */
    boolean cancelled = false;
    
    public BookshelfUpdater(Context context) {
        this.context = context;
        this.bookshelfSync = new BookshelfSyncManager(this.context);
    }
    
    /**
     * A type of -1 leaves out the type extra, so receivers see only the result flag; a null
     * context sends nothing.
     */
    void sendUpdateBroadcast(boolean success, int type) {
        if (this.context != null) {
            Intent intent = new Intent(
                    "action_localbookmark_update_datacom.beldetix.client");
            intent.putExtra("result", success);
            if (type != -1) {
                intent.putExtra("type", type);
            }
            
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * 获取所有的书签，拿到云端书架对数据库进行更新
     */
    private void fetchBookmarks() {
        // With no connection no request is sent, so no broadcast follows either.
        if (NetworkManager.getInstance(this.context).isConnected()) {
            Bundle bundle = new Bundle();
            NewBookmarkPresenter presenter = new NewBookmarkPresenter(context,
                    handler);
            bundle.putInt("markType", 3);
            bundle.putBoolean("is_get_all", true);
            presenter.sendWithArgs(bundle);
        }
    }
    
    final void sendImageUpdateBroadcast() {
        if (this.context != null) {
            Intent intent = new Intent(
                    "action_localbookshelf_update_imagecom.beldetix.client");
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * 下载书架中书的封面图片
     */
    final void downloadCoverImages() {
        // One image request is sent for each shelf book with a cover address, and all of them
        // share the updater's handler.
        BookmarkDao bookshelfDao = BookmarkDao.getInstance(context);
        BookmarkList list = bookshelfDao.queryAll();
        int size = list != null ? list.size() : 0;

        String imageUrl;
        if (list != null && size > 0) {
            for (int i = 0; i < size; i++) {
                BookmarkItem item = list.get(i);

                imageUrl = null;
                // 优先使用大封面地址，没有时使用小封面地址
                if (!StringUtils.isEmpty(item.bigLogo)) {
                    imageUrl = item.bigLogo;
                } else if (!StringUtils.isEmpty(item.smallLogo)) {
                    imageUrl = item.smallLogo;
                }
                // Books with neither cover address are skipped.
                if (!StringUtils.isEmpty(imageUrl)) {
                    DownloadContentPresenter presenter = new DownloadContentPresenter(
                            context, handler,
                            DownloadAction.DOWNLOAD_IMAGE_HTTP);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", imageUrl);
                    presenter.sendWithArgs(bundle);
                }
            }

        }
    }
    
    /**
     * 取消书架更新
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 开始更新
     */
    public void startSync(int mode) {
        cancelled = false;
        // The mode is read later by BookshelfSyncThread when the reply arrives, so a second
        // startSync before then changes what the pending reply does.
        syncType = mode;
        fetchBookmarks();
    }
    
    /**
     * 执行更新操作
     */
    public void handleResponse(ResponseData data, int requestCode) {
        // Only request code 37 is handled, which is the code UpdaterHandler passes on a successful
        // reply.
        switch(requestCode) {
            case 37:
                BookmarkList resultList = null;
                try {
                    BookmarkParser parser = new BookmarkParser(data, context, null, BookmarkFetchType.GetNewBookmark);
                    resultList = parser.getBookmarks();
                    
                    // Both parsers read the same data, so data.clear() must stay after them.
                    BookmarkList cloudList = new LoginBookmarkRequest(-1, data, LoginRequestType.GetNewBookmark,
                            context, null).parseBookmarks();
                    data.clear();
                    
                    // 开启同步的线程来执行同步动作，因为后续的操作非常耗时，做成异步操作
                    // 保持主线程不阻塞
                    ShelfBookmarkDb cloudShelfDao = ShelfBookmarkDb.getInstance(context);
                    BookmarkDao bookshelfDao = BookmarkDao.getInstance(context);
                    // resultList goes in as the thread's local list and cloudList as its remote
                    // list.
                    Thread localSyncThread = new BookshelfSyncThread(
                            this, bookshelfDao, cloudList, cloudShelfDao, resultList);
                    localSyncThread.setPriority(Thread.MIN_PRIORITY);
                    localSyncThread.start();
                } catch (Exception e) {
                    sendUpdateBroadcast(false, -1);
                    String errorCode = ModuleCodes.moduleCode01
                        + (ModuleCodes.errorBase1 + 2 );
                    TrackLogger.getInstance().error(context, new ErrorInfo("System",
                            errorCode, null), null,
                            e);
                }
                break;
            default:
                break;
        }

    }
}
