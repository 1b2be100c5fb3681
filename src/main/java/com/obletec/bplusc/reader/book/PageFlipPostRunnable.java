/*
 * Runs after a flip animation ends with no flip pending. When the layout is steady and the
 * flipper's current page belongs to a page other than reader.currentPage, it redraws that page and
 * calls showNextPage(false).
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageSide;

class PageFlipPostRunnable implements Runnable {
	final PageFlipCallback owner;

	PageFlipPostRunnable(PageFlipCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Nothing happens before a page or flipper exists, or while the layout is still moving.
		if (null == owner.reader.currentPage
				|| null == owner.reader.mPageFlipper
				|| !owner.reader.pageLayout.isSteady()) {
			return;
		}

		PageBitmap curPage = owner.reader.mPageFlipper
				.getPage(PageSide.CUR_PAGE);
		if (null != curPage && owner.reader.currentPage != curPage.getOwner()) {
			owner.reader.contentView.drawPage(curPage,
					false);
			owner.reader.showNextPage(false);
		}
	}
}
