/*
 * Reacts to the chapter-list page broadcast by refreshing whichever tab ChapterListView.tabFlag
 * selects. On the bookmarks tab, books ("1") inside a BookReader take the local history list and
 * report it through handleResult. Other content types need network and create or refresh a
 * RecentlyReadAdapter bound to the list's handler. The notes tab needs network and refreshes
 * noteAdapter; any other tab starts loadData unless a load or note request is already under way.
 * Other broadcast actions only switch showErrors off, and every path that does not return early
 * ends with a debug trace.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;

import java.util.ArrayList;
import java.util.Map;

class ChapterListReceiver extends BroadcastReceiver {

    final ChapterListView chapterListView;

    /**
     * 图书和期刊章节列表
     * @param chapterListView 图书和期刊章节列表
     */
    ChapterListReceiver(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList historyList;
        // The action is matched ignoring case; only this action drives a refresh.
        if (intent.getAction().equalsIgnoreCase(
                "CHAPTER_LIST_PAGEcom.beldetix.client")) {
            // Switched on for this broadcast so the no-network toasts below are shown; any other
            // action switches it off again.
            this.chapterListView.showErrors = true;
            if (this.chapterListView.tabFlag == ChapterListView.TAB_FLAG_BOOK_MARKS) {
                if ("1".equalsIgnoreCase(this.chapterListView.contentType)) {// 1为图书
                    if ((this.chapterListView.context instanceof BookReader)) {
                        historyList = ((BookReader) this.chapterListView.context)
                                .getHistoryList();

                        // An empty history is turned into null, so the bookmark list receives null
                        // both when there is no list and when it has no entries.
                        if ((historyList != null)
                                && (historyList.size() == 0)) {
                            historyList = null;
                        }
                        this.chapterListView.bookmarks = ((ArrayList<Map<String, String>>) historyList);

                        this.chapterListView.setBookmarks(this.chapterListView.bookmarks);
                        
                        // Feeds the local history into the same handleResult entry that
                        // ChapterListHandler uses for replies, with code "0", the bookmark request
                        // type and no payload.
                        this.chapterListView.handleResult("0", ChapterListView.REQUEST_TYPE_GET_BOOKMARK, null);
                    }
                } else {
                    // Without network, the spinner is hidden and a toast with the "-2" message is
                    // shown. It returns before the debug trace.
                    if (!NetworkManager.getInstance(
                            this.chapterListView.context).isNetworkAvailable()) {
                        this.chapterListView.hideLoading();
                        if (this.chapterListView.showErrors) {
                            Toast.makeText(
                                    this.chapterListView.context,
                                    ErrorMessages.getMessage("-2"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else {
                        this.chapterListView.showLoading();                       
             
                        // The bookmarks tab passes 1 here, the notes tab 2 and the chapter tab 0.
                        this.chapterListView.setMultiDownloadVisibility(1);
                        // The adapter is built once, on the first broadcast, with the list's
                        // handler. Later broadcasts reuse it, first updating its content id in
                        // case the list now shows other content, then refreshing.
                        if (this.chapterListView.bookmarkSource == null) {                            
                            
                            this.chapterListView.bookmarkSource = new RecentlyReadAdapter(
                                    this.chapterListView.context,
                                    this.chapterListView.contentId,
                                    this.chapterListView.handler);
                        } else {
                            this.chapterListView.bookmarkSource
                                    .setContentId(this.chapterListView.contentId);
                            this.chapterListView.bookmarkSource.refresh();
                        }
                    }
                }
            } else if (this.chapterListView.tabFlag == ChapterListView.TAB_FLAG_BOOK_NOTES) {
                if (!NetworkManager
                        .getInstance(this.chapterListView.context)
                        .isNetworkAvailable()) {
                    this.chapterListView.hideLoading();
                    if (this.chapterListView.showErrors) {
                        Toast.makeText(
                                this.chapterListView.context,
                                ErrorMessages.getMessage("-2"),
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
         
                this.chapterListView.setMultiDownloadVisibility(2);
                
               
                // The notes adapter may not exist yet, in which case the notes tab only updates
                // the multi-download visibility.
                if (this.chapterListView.noteAdapter != null) {
                    this.chapterListView.noteAdapter
                            .notifyDataSetChanged();
                }
            } else {              
                this.chapterListView.setMultiDownloadVisibility(0);
                // A new chapter load starts only when neither pendingNotes nor loading is set.
                // Otherwise it returns without logging, showing the spinner only if no notes are
                // pending.
                if ((!this.chapterListView.pendingNotes)
                        && (!this.chapterListView.loading)) {
                    this.chapterListView.loadData();
                } else {
                    if (!this.chapterListView.pendingNotes) {
                        this.chapterListView.showLoading();
                    }
                    return;
                }
            }
        } else {
            // Any broadcast other than the page action clears showErrors, so no-network toasts
            // stay silent until the next page broadcast.
            this.chapterListView.showErrors = false;
        }
        // The trace is tagged with moduleCode17 joined to errorBase1 + 9 and records the current
        // tabFlag.
        String message = ModuleCodes.moduleCode17
                + (ModuleCodes.errorBase1 + 9);

        String strContent = "ChapterListViewmReceiver() entered: mTabFlag ="
                + this.chapterListView.tabFlag;

        TrackLogger.getInstance().debug(
                this.chapterListView.context,
                new ErrorInfo("Service", message, null), null, strContent);
    }
}
