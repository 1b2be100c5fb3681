package com.obletec.bplusc.reader.book;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.beldetix.client.R;

class ReaderGestureListener implements GestureDetector.OnGestureListener {
	final BookReader reader;

	ReaderGestureListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the down event, so the rest of the gesture keeps arriving.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press sets mSelectMode only if it is not already set, the page is steady and
		// touchable, the toolbar is idle, nothing is being pulled or opened, and the press falls
		// in the content area.
		if (!reader.mSelectMode && null != reader.pageLayout
				&& reader.pageLayout.isTouchEnabled() && (null == reader.toolsBar
				|| reader.toolsBar.isHidden() || reader.toolsBar
				.getVisibleArea().contains((int) e.getX(), (int) e.getY()))
				&& reader.pageLayout.isSteady() && reader.toolsBar.isHidden()
				&& !reader.addBookmarkView.isScrolling() && !reader.contentLayout.isOpened()
				&& reader.contentView.isInContentArea(e)) {
			reader.mSelectMode = true;
			reader.mFlipStarted = true;
			// The press point is stored for use by later touch handling.
			reader.mDownX = e.getX();
			reader.mDownY = e.getY();
			// the text under the finger starts the selection; its callbacks show the pickers and the bar
			reader.contentView.handleTouchSelect(e);

			Toast.makeText(reader, R.string.bookreader_share_guide,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap toggles the toolbar only inside mClipRect, while steady and idle. The event is
		// logged only when the toolbar is about to show.
		if (reader.pageLayout.isSteady() && reader.toolsBar.isHidden()
				&& !reader.contentLayout.isOpened()
				&& reader.chapterPresenter != null && !reader.mSelectMode
				&& reader.mClipRect != null
				&& reader.mClipRect.contains((int) e.getX(), (int) e.getY())) {
			if (reader.toolsBar.getVisibility() != View.VISIBLE) {
				reader.startTrackOnEvent("book_cST_notFullS",
						"");
			}
			reader.toolsBar.switchShowing();
		} else if (reader.mSelectMode && !reader.contentView.isOnSelection(e)
				&& reader.contentView.isInContentArea(e)) {
			// While mSelectMode is set, a tap in the content area but off the selection ends it.
			reader.setSelectMode(false);
		} else {
			// Returning false lets other handlers take the tap.
			return false;
		}
		return true;
	}
}
