/*
 * Reacts to the page settling. Status 1 hides an open toolbar popup, status 3 delivers an intent
 * held while the page was moving, and other statuses are ignored.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.PageSettleListener;

class ReaderScreenStateListener implements PageSettleListener {
	final BookReader reader;

	ReaderScreenStateListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onPageSettled(int screenStatus) {
		switch (screenStatus) {
		case 1: {
			if (null != reader.toolsBar && reader.toolsBar.isPopupShowing()) {
				reader.toolsBar.hidePopup();
			}
			break;
		}

		case 3: {
			// Handle an intent that arrived while the page was moving
			if (reader.mHasIntent) {
				// mHasIntent is cleared even when no intent is held. forceReload is set before
				// onNewIntent so that the held intent reloads the page.
				reader.mHasIntent = false;
				if (null != reader.mPendingIntent) {
					reader.forceReload = true;

					reader.onNewIntent(reader.mPendingIntent);
					reader.mPendingIntent = null;
				}
			}
			break;
		}
		}
	}
}
