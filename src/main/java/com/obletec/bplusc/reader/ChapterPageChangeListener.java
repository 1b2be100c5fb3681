/*
 * Handles page navigation for ChapterListView on the chapter and note tabs. Each callback first
 * refuses to move when offline, unless the content is local, meaning type "1" and not online, and
 * shows a toast instead. Chapter pages reload through loadData and note pages through login.
 * Before changing a page index, each path stores the old one in lastChapterPage or lastNotePage.
 * The next and previous handlers clamp to 1..totalPages and finish with a debug track entry unless
 * they returned early.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.reader.widget.PageNavigationListener;
import com.beldetix.client.R;

class ChapterPageChangeListener implements PageNavigationListener {
	final ChapterListView chapterList;

	ChapterPageChangeListener(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void onPageSelected(int page, int pageCount) {
		// Offline is allowed only for content type "1" when isOnline is false.
		if (!NetworkManager.getInstance(chapterList.context).isNetworkAvailable() && (chapterList.isOnline || !"1".equalsIgnoreCase(chapterList.contentType))) {
			Toast.makeText(chapterList.context,
					chapterList.context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
		} else if (chapterList.tabFlag == ChapterListView.TAB_FLAG_CHAPTER_LIST) {
			// Reselecting the current page does nothing; another page clears the list before
			// loading.
			if (chapterList.chapterPage != page) {
				chapterList.clearList();
				chapterList.lastChapterPage = chapterList.chapterPage;
				chapterList.chapterPage = page;
				chapterList.loadData();
			}
		} else if (chapterList.tabFlag == ChapterListView.TAB_FLAG_BOOK_NOTES && chapterList.notePage != page) {
			chapterList.clearList();
			chapterList.lastNotePage = chapterList.notePage;
			chapterList.notePage = page;
			chapterList.login();
		}
	}

	@Override
	public void onNextPage() {
		if (!NetworkManager.getInstance(chapterList.context).isNetworkAvailable() && (chapterList.isOnline || !"1".equalsIgnoreCase(chapterList.contentType))) {
			Toast.makeText(chapterList.context,
					chapterList.context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
		} else {
			if (chapterList.tabFlag == ChapterListView.TAB_FLAG_CHAPTER_LIST) {
				// A page index below 1 is raised to 1 before the increment. Example: chapterPage 0
				// becomes 1 and then 2.
				if (chapterList.chapterPage < 1) {
					chapterList.chapterPage = (1);
				}
				chapterList.lastChapterPage = chapterList.chapterPage;
				chapterList.chapterPage = chapterList.chapterPage + 1;

				// Past the last page the index is pulled back and the method returns, skipping the
				// load and the track entry. Example: chapterPage 5 of totalPages 5 becomes 6, then
				// returns to 5, while lastChapterPage is already 5.
				if (chapterList.chapterPage > chapterList.totalPages) {
					chapterList.chapterPage = (chapterList.totalPages);
					return;
				}
				// The switcher's range is updated before the load so it shows the new page.
				chapterList.pageSwitcher.setPageRange(chapterList.startIndex, ChapterListView.PAGE_SIZE, chapterList.chapterPage);

				chapterList.loadData();
				// chapterList is checked right after loadData; a null value is only logged.
				if (chapterList.chapterList == null) {
					String moduleCode = ModuleCodes.moduleCode17
							+ (ModuleCodes.errorBase1 + 4);
					ErrorInfo error = new ErrorInfo("Service", moduleCode,
							null);
					String message = "ChapterListView entered: gotoNextChapter() mChapterListRsp is null";
					TrackLogger.getInstance().debug(chapterList.context, error, null, message);
				}

			} else if (chapterList.tabFlag == ChapterListView.TAB_FLAG_BOOK_NOTES) {
				if (chapterList.notePage < 1) {
					chapterList.notePage = (1);
				}
				chapterList.lastNotePage = chapterList.notePage;
				chapterList.notePage = chapterList.notePage + 1;

				// Notes are bounded by the same totalPages field as chapters.
				if (chapterList.notePage > chapterList.totalPages) {
					chapterList.notePage = (chapterList.totalPages);
					return;
				}
				chapterList.pageSwitcher.setPageRange(chapterList.startIndex, ChapterListView.PAGE_SIZE, chapterList.notePage);
				chapterList.login();
			}
		}
		String moduleCode = ModuleCodes.moduleCode17
				+ (ModuleCodes.errorBase1 + 13);
		ErrorInfo error = new ErrorInfo("Service", moduleCode,
				null);
		String message = "ChapterListView entered: gotoNextChapter() start = "
				+ chapterList.startIndex + " mNoteListCurrPageIndex = " + chapterList.notePage;
		TrackLogger.getInstance().debug(chapterList.context, error, null, message);
	}

	@Override
	public void onPreviousPage() {
		AppLogger.debug("ChapterListView", "BookChapterList.gotoPrevChapter() entered, isOnLine=" + chapterList.isOnline);
		if (!NetworkManager.getInstance(chapterList.context).isNetworkAvailable() && (chapterList.isOnline || !"1".equalsIgnoreCase(chapterList.contentType))) {
			Toast.makeText(chapterList.context,
					chapterList.context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
		} else {
			if (chapterList.tabFlag == ChapterListView.TAB_FLAG_CHAPTER_LIST) {
				chapterList.lastChapterPage = chapterList.chapterPage;
				chapterList.chapterPage = chapterList.chapterPage - 1;

				// At page 1 the decrement gives 0, which is reset to 1 and returns without
				// loading. lastChapterPage has already been set to 1.
				if (chapterList.chapterPage < 1) {
					chapterList.chapterPage = (1);
					return;
				}
				chapterList.pageSwitcher.setPageRange(chapterList.startIndex, ChapterListView.PAGE_SIZE, chapterList.chapterPage);

				chapterList.loadData();
				if (chapterList.chapterList == null) {
					
					String moduleCode = ModuleCodes.moduleCode17
							+ (ModuleCodes.errorBase1 + 3);
					ErrorInfo error = new ErrorInfo("Service", moduleCode,
							null);
					String message = "ChapterListView gotoPrevChapter entered: gotoPrevChapter() mChapterListRsp is null";
					TrackLogger.getInstance().debug(chapterList.context, error, null, message);
				}

			} else if (chapterList.tabFlag == ChapterListView.TAB_FLAG_BOOK_NOTES) {
				chapterList.lastNotePage = chapterList.notePage;
				chapterList.notePage = chapterList.notePage - 1;
				// The same floor applies to notes: page 1 stays 1 and nothing reloads.
				if (chapterList.notePage < 1) {
					chapterList.notePage = (1);
					return;
				}

				chapterList.pageSwitcher.setPageRange(chapterList.startIndex, ChapterListView.PAGE_SIZE, chapterList.notePage);

				chapterList.login();
			}
		}

		String moduleCode = ModuleCodes.moduleCode17
				+ (ModuleCodes.errorBase1 + 12);
		ErrorInfo error = new ErrorInfo("Service", moduleCode,
				null);
		String message = "ChapterListView entered: gotoPrevChapter() start = "
				+ chapterList.startIndex + " mNoteListCurrPageIndex = " + chapterList.notePage;
		TrackLogger.getInstance().debug(chapterList.context, error, null, message);
	}
}
