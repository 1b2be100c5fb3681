/*
 * Handles the progress panel's seek bar and its previous, next and reset buttons, recording in
 * mLastTool the control last used. Before a seek, the text position is saved in savedProgress so
 * that reset can return to it.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.widget.FlipListener;

class ProgressBarListener2 implements FlipListener {
	final BookReader reader;

	ProgressBarListener2(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onProgressChanged(int progress, int total) {
		// Image pages only refresh the bar from the page; they do not seek.
		if (null != reader.currentPage
				&& reader.currentPage instanceof ImagePageEntry) {
			reader.mProgressBar.updateFromPageInfo(reader.currentPage,
					false, reader.nightMode);
		} else {
			// The position is saved only while mPendingTool is not SEEKBAR. Once it is SEEKBAR,
			// later drags keep the earlier saved position.
			if (ReaderButton.SEEKBAR != reader.mPendingTool
					&& null != reader.currentPage) {
				reader.savedProgress = reader.currentPage.getReadPosition();
			}
			reader.mLastTool = ReaderButton.SEEKBAR;

			// seekToPercent receives total, not progress.
			reader.seekToPercent(total);
		}
	}

	@Override
	public void onProgressButtonClick(ReaderButton item) {
		reader.mLastTool = item;
		switch (item) {
		case PREBUTTON:
			reader.startTrackOnEvent("book_pro_preChapter", "");
			// Before the previous chapter loads, the display page and character offset are reset
			// to 0 and chapterIndex is set to 1.
			reader.displayPageIndex = 0;
			reader.charOffset = 0;
			reader.chapterIndex = 1;
			reader.loadPreviousChapter();
			break;
		case NEXTBUTTON:
			reader.startTrackOnEvent("book_pro_nexChapter", "");
			if (null != reader.currentPage
					&& reader.currentPage instanceof ImagePageEntry) {
				reader.flipForward();
			} else {
				reader.loadNextChapter();
			}
			break;
		case RESETBUTTON:
			reader.startTrackOnEvent("book_pro_reset", "");
			// Reset restores savedProgress only when mPendingTool is SEEKBAR. Otherwise it only
			// logs the event.
			if (ReaderButton.SEEKBAR == reader.mPendingTool) {
				reader.seekToPageInChapter(reader.savedProgress,
						false, true);
			}
			break;
		}
	}
}
