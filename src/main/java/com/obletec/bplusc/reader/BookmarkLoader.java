/*
 * Loads a user's bookmarked content ids page by page. The constructor sends the first request at
 * once. BookmarkLoaderHandler routes each reply into onBookmarkResult, which parses the ids and
 * adds them to a shared list. It then either requests the records still missing or hands the list
 * to the callback. totalCount comes from each reply, while loadedCount only grows, so one loader
 * instance serves a single loading run.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.UserBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取用户所有书签
 */
public class BookmarkLoader {
    /**
     * Replaced by a new presenter on every page request; only the latest one is kept.
     */
    private UserBookmarkPresenter presenter;

    /**
     * Server-reported record count, refreshed from totalRecordCount on each parsed reply; it stays
     * 0 if no reply carries it.
     */
    private int totalCount = 0;

    private int loadedCount = 0;

    private Handler handler = new BookmarkLoaderHandler(this);

    private Context context;

    private BookmarkListCallback callback;

    /**
     * Created on the first successful reply and shared across pages; it stays null if no reply
     * succeeds and is handed to the callback as it is.
     */
    private List bookmarkList;

    public BookmarkLoader(Context context, BookmarkListCallback callback) {
        this.context = context;
        this.callback = callback;
        this.loadedCount = 0;
        // Loading starts as soon as the loader is built, asking for 30 records from position 0.
        requestBookmarks(0, 30);
    }

    /**
     * 解析所有书签
     * @param responseData
     */
    private List parseBookmarks(ResponseData responseData) {
        List bookmarks = new ArrayList();
        if (responseData == null) {
            return null;
        }
        int i = 0, j = 0;
        // 解析totalRecordCount
        String path = "Response.GetUserBookmarkRsp.totalRecordCount";
        // Only the first totalRecordCount item is read; a non-numeric value throws
        // NumberFormatException, which onBookmarkResult catches.
        ArrayList<ResponseItem> rList = responseData.getItems(path);
        ResponseItem rItem = null;
        if (rList != null && rList.size() > 0) {
            rItem = rList.get(0);
            String recordCount = rItem.getValue();
            totalCount = Integer.parseInt(recordCount);
        }

        // 解析用户书签信息
        path = "Response.GetUserBookmarkRsp.ContentInfoList.ContentInfo";
        rList = responseData.getItems(path);
        if (rList != null && rList.size() > 0) {
            j = rList.size();
            while (i < j) {
                rItem = rList.get(i);
                // Items without a contentID child are skipped here, but onBookmarkResult still
                // counts them toward loadedCount.
                if (rItem.getChildren("contentID") != null) {
                    String contentID = rItem.getChildren("contentID").get(0).getValue();
                    bookmarks.add(contentID);
                }
                i++;
            }
        }
        return bookmarks;
    }

    private void requestBookmarks(final int start, final int count) {
        presenter = new UserBookmarkPresenter(context, handler);
        Bundle bundle = new Bundle();
        bundle.putInt("start", start);
        bundle.putInt("count", count);
        bundle.putInt("markType", 3);
        presenter.sendWithArgs(bundle);
    }

    /**
     * Called on the handler's thread for each page reply; ret is the status text and what is not
     * used.
     */
    final void onBookmarkResult(String ret, int what, ResponseData responseData) {
        try {
            if (ret != null && ret.equals("0")) {
                if (bookmarkList == null) {
                    bookmarkList = new ArrayList();
                }
                List tmpList = parseBookmarks(responseData);
                // Pages accumulate across requests; loadedCount is the number of records received so far.
                bookmarkList.addAll(tmpList);
                ArrayList<ResponseItem> pageItems = responseData.getItems("Response.GetUserBookmarkRsp.ContentInfoList.ContentInfo");
                int pageSize = pageItems == null ? 0 : pageItems.size();
                loadedCount += pageSize;
                // With totalCount 45, a first page of 30 gives loadedCount 30, so records from 30
                // are requested with count 15; the next page brings it to 45 and the callback
                // fires. An empty page ends paging even if fewer than totalCount arrived.
                if (pageSize > 0 && loadedCount < totalCount) {
                    requestBookmarks(loadedCount, totalCount - loadedCount);
                } else if (callback != null) {
                    callback.onBookmarksLoaded(bookmarkList);
                }
            } else if (callback != null) {
                callback.onBookmarksLoaded(bookmarkList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
