/*
 * Reacts to broadcasts for ChapterListViewBook. The chapter-list-page action closes the toolbar
 * popup, turns showErrors on and reloads whichever tab tabFlag names. Any other action turns
 * showErrors off. Paths that do not return early end by writing a debug track entry with the
 * current tabFlag.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadAdapter;

import java.util.ArrayList;

class ChapterListBookReceiver extends BroadcastReceiver{
	
	final ChapterListViewBook chapterListBook;
	
	ChapterListBookReceiver(ChapterListViewBook chapterListBook){
		this.chapterListBook=chapterListBook;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLogger.info("", "onReceive() action = " + action);
		// Case is ignored when matching the action. Every other action falls to the else branch,
		// which silences error toasts.
		if (action.equalsIgnoreCase("CHAPTER_LIST_PAGEcom.beldetix.client")) {
			if(chapterListBook.readerToolsBar!=null){
				chapterListBook.readerToolsBar.hidePopup();
			}
			// Set before the tab branches because their no-network toasts check it.
			chapterListBook.showErrors = true;
			AppLogger.info("", "mTabFlag = " + chapterListBook.tabFlag);
			// Three cases: bookmarks and notes are checked by tabFlag, and any other value is
			// treated as the chapter list.
			if (chapterListBook.tabFlag == ChapterListView.TAB_FLAG_BOOK_MARKS) {
				if ("1".equalsIgnoreCase(chapterListBook.contentType)) {
					// With content type "1" and a host that is not a BookReader, nothing is
					// loaded.
					if (chapterListBook.context instanceof BookReader) {
						if (BookReader.getInstance() != null
								&& BookReader.getInstance().hasRecentlyRead()) {
							chapterListBook.showLoading();
						} else {
							ArrayList bookmarkList = ((BookReader) chapterListBook.context)
									.getHistoryList();
							chapterListBook.bookmarks = (bookmarkList != null && bookmarkList.size() == 0) ? null
									: bookmarkList;
							chapterListBook.setBookmarks(chapterListBook.bookmarks);
							chapterListBook.handleResult("0", ChapterListView.REQUEST_TYPE_GET_BOOKMARK, null);
						}
					}
				} else {
					if (!NetworkManager.getInstance(chapterListBook.context).isNetworkAvailable()) {
						chapterListBook.hideLoading();
						if (chapterListBook.showErrors) {
							Toast.makeText(chapterListBook.context, ErrorMessages.getMessage("-2"),
									Toast.LENGTH_SHORT).show();
						}
						// Returning here skips the debug track entry at the end.
						return;
					} else {
						chapterListBook.showLoading();
						// Visibility is updated only on the online path; offline returns before
						// it.
						chapterListBook.setMultiDownloadVisibility(ChapterListView.TAB_FLAG_BOOK_MARKS);
						if (chapterListBook.bookmarkSource == null) {
							chapterListBook.bookmarkSource = new RecentlyReadAdapter(
									chapterListBook.context, chapterListBook.contentId,
									chapterListBook.bookHandler);
						} else {
							chapterListBook.bookmarkSource.refresh();
						}
					}
				}
			} else if (chapterListBook.tabFlag == ChapterListView.TAB_FLAG_BOOK_NOTES) {
				if (!NetworkManager.getInstance(chapterListBook.context).isNetworkAvailable()) {
					chapterListBook.hideLoading();
					if (chapterListBook.showErrors) {
						Toast.makeText(chapterListBook.context, ErrorMessages.getMessage("-2"),
								Toast.LENGTH_SHORT).show();
					}
					return;
				} else {
					chapterListBook.setMultiDownloadVisibility(ChapterListView.TAB_FLAG_BOOK_NOTES);
					// The note adapter may not exist yet; then nothing is refreshed.
					if(chapterListBook.noteAdapter != null){
						chapterListBook.noteAdapter.notifyDataSetChanged();
					}
				}
			} else {
				chapterListBook.setMultiDownloadVisibility(ChapterListView.TAB_FLAG_CHAPTER_LIST);
				if (null != chapterListBook.context
						&& chapterListBook.context instanceof BookReader) {
					// BookReader hosts load through loginAndShowNotes and return without the track
					// entry.
					chapterListBook.loginAndShowNotes();
					return;
				}  else {
					// A load already running or pending notes block a second loadData. The
					// indicator is shown only if it isn't already loading. Example: loading false
					// and pendingNotes true shows loading and returns.
					if (chapterListBook.loading || chapterListBook.pendingNotes) {
						if (!chapterListBook.loading) {
							chapterListBook.showLoading();
						}
						return;
					}
					chapterListBook.loadData();
				}
			}
		} else {
			chapterListBook.showErrors = false;
		}

		// Reached by non-matching actions and by the paths above that do not return.
		String moduleCode = ModuleCodes.moduleCode17
				+ (ModuleCodes.errorBase1 + 9);
		ErrorInfo error = new ErrorInfo("Service", moduleCode,
				null);
		String message = "ChapterListViewBook mReceiver() entered: mTabFlag =" + chapterListBook.tabFlag;
		TrackLogger.getInstance().debug(chapterListBook.context, error, null, message);
	}
}
