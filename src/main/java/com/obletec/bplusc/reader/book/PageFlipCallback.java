/*
 * Connects the page-flip animation to the reader's paging through flags on the reader. onFlipStart
 * marks a flip as pending unless flipType is 0. onFlipPageRequested removes any leftover animation
 * layout, records the layout mode, turns the page and returns the bitmap to animate.
 * onFlipAnimationDone marks the page ready, then either replays the pending flip or posts a check
 * that redraws the current page. The end, done and request callbacks do nothing once the reader is
 * finishing; the request callback then returns null.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Bitmap;

import com.obletec.bplusc.login.LoginModel;
import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageSide;

class PageFlipCallback implements PageFlipListener {
	final BookReader reader;

	PageFlipCallback(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onFlipStart() {
		if (reader.flipType != 0) {
			reader.flipPending = true;
		}
	}

	@Override
	public void onFlipEnd(int newState) {
		if (!reader.finishing) {
			if (null != reader.flipAnimationLayout) {
				reader.readerView.removeView(reader.flipAnimationLayout);
				reader.flipAnimationLayout.stop();
				reader.flipAnimationLayout.release();
				reader.flipAnimationLayout = null;
			}

			// newState 1 turns back a page and 2 turns forward. Any other state only removes the
			// animation layout.
			switch (newState) {
			case 1:
				reader.flipBackward();
				break;

			case 2:
				reader.flipForward();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onFlipAnimationDone() {
		if (!reader.finishing) {
			if (null != reader.pageLayout) {
				reader.pageLayout.setAnimationFinished(true);
			}
			if (null != reader.contentView) {
				reader.contentView.setPageReady(true);
			}

			// Here mCurrentLayoutMode 1 turns forward and 2 turns back. The pending flag is
			// cleared after the replay.
			if (reader.flipPending) {
				// Replay the flip that was requested while the animation was running
				switch (reader.mCurrentLayoutMode) {
				case 1:
					reader.flipForward();
					break;

				case 2:
					reader.flipBackward();
					break;

				default:
					break;
				}
				reader.flipPending = false;
			} else {
				// With no flip pending, a posted runnable redraws the current page later if it no
				// longer belongs to currentPage.
				reader.readerView.post(new PageFlipPostRunnable(this));
			}

			reader.pageLayout.setFlipping(false);

			// The bookmark icon is shown again only for a logged-in user.
			if (LoginModel.isLoggedIn()) {
				reader.addBookmarkView.setBookmarkIconVisible(true);
			}
		}
	}

	@Override
	public Bitmap onFlipPageRequested(int newLayoutMode) {
		if (reader.finishing) {
			return null;
		}

		if (null != reader.flipAnimationLayout) {
			reader.readerView.removeView(reader.flipAnimationLayout);
			reader.flipAnimationLayout.stop();
			reader.flipAnimationLayout.release();
			reader.flipAnimationLayout = null;
		}

		reader.mCurrentLayoutMode = newLayoutMode;
		// mLoading is reset before the flip. If flipForward or flipBackward leaves it true, the
		// request returns null and mTurnForward is cleared.
		reader.mLoading = false;
		reader.mTurnForward = true;
		PageBitmap nextPage = reader.mPageFlipper.getPage(PageSide.NEXT_PAGE);

		switch (newLayoutMode) {
		case 2:
			nextPage = reader.mPageFlipper.getPage(PageSide.NEXT_PAGE);
			reader.flipForward();
			break;

		case 1:
			nextPage = reader.mPageFlipper.getPage(PageSide.NEXT_PAGE);
			reader.flipBackward();
			break;

		// Mode 0 redraws and returns the current page without turning, and clears mTurnForward.
		case 0:
			PageBitmap curPage = reader.mPageFlipper
					.getPage(PageSide.CUR_PAGE);
			reader.contentView.drawPage(curPage, false);
			reader.mTurnForward = false;
			return curPage.getBitmap();
		}

		// A bitmap is returned only when no loading started and flipType is not 0. For a mode
		// other than 0, 1 or 2, nextPage stays the page fetched above.
		if (!reader.mLoading && (reader.flipType != 0 || newLayoutMode == 0)) {
			return reader.resolveFlipBitmap(reader.addBookmarkView, nextPage);
		}
		reader.mTurnForward = false;
		return null;
	}
}
