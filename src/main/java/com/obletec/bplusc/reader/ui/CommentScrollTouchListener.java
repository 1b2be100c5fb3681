package com.obletec.bplusc.reader.ui;

import android.view.MotionEvent;
import android.view.View;

class CommentScrollTouchListener implements View.OnTouchListener {
	final CommentIssue commentIssue;

	CommentScrollTouchListener(CommentIssue commentIssue) {
		super();
		this.commentIssue = commentIssue;
	}

	/**
	 * Returns false so the input still gets every touch. Scrolling happens only on ACTION_CANCEL.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int i = commentIssue.commentInput.getLineHeight();
		// i is the line height, j the full text height and k the view height.
		int j = commentIssue.commentInput.getLineCount() * i;
		int k = commentIssue.commentInput.getHeight();
		switch (event.getAction()) {
		default:
			break;

		case MotionEvent.ACTION_DOWN:
			commentIssue.touchDownY = event.getY();
			break;

		case MotionEvent.ACTION_CANCEL:
			commentIssue.touchY = event.getY();
			commentIssue.scrollY = commentIssue.commentInput.getScrollY();
			// l is the drag distance, positive when the finger moved up: down at 300 and up at 250
			// scrolls by 50.
			int l = (int) (commentIssue.touchDownY - commentIssue.touchY);
			// only scroll when the text is taller than the visible area
			if (j > k - i) {
				if (commentIssue.commentInput.getScrollY() < 0
						|| commentIssue.touchY > commentIssue.touchDownY
						&& commentIssue.commentInput.getScrollY() < commentIssue.touchY
								- commentIssue.touchDownY) {
					commentIssue.commentInput.scrollTo(0, 0);
				} else if (commentIssue.scrollY + k > j + i
						|| commentIssue.touchDownY > commentIssue.touchY
						&& commentIssue.commentInput.getScrollY() + k + l > j) {
					commentIssue.commentInput
							.scrollTo(0, i + (j - k));
				} else {
					commentIssue.commentInput.scrollBy(0, l);
				}
			}
			break;
		}

		return false;
	}
}
