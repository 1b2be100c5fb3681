/*
 * Touch listener for the comment input. It records the touch-down Y on ACTION_DOWN, and on
 * ACTION_CANCEL it scrolls the input by the drag distance, clamped between the top and one line
 * past the end of the text. Touch positions are stored in fields of the activity. It returns
 * false, so the input still handles the touch itself.
 */
package com.obletec.bplusc.reader.ui;

import android.view.MotionEvent;
import android.view.View;

class CommentScrollTouchListener implements View.OnTouchListener {
	final CommentIssue commentIssue;

	CommentScrollTouchListener(CommentIssue commentIssue) {
		super();
		this.commentIssue = commentIssue;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// The text height is the line count times the line height, so 10 lines of 30 px give 300.
		int lineHeight = commentIssue.commentInput.getLineHeight();
		int textHeight = commentIssue.commentInput.getLineCount() * lineHeight;
		int viewHeight = commentIssue.commentInput.getHeight();
		switch (event.getAction()) {
		default:
			break;

		case MotionEvent.ACTION_DOWN:
			commentIssue.touchDownY = event.getY();
			break;

		case MotionEvent.ACTION_CANCEL:
			commentIssue.touchY = event.getY();
			commentIssue.scrollY = commentIssue.commentInput.getScrollY();
			// The drag distance is positive when the finger moved up: down at 300 and up at 250
			// scrolls by 50.
			int dragDistance = (int) (commentIssue.touchDownY - commentIssue.touchY);
			// only scroll when the text is taller than the visible area
			if (textHeight > viewHeight - lineHeight) {
				// Snap to the top when the view is already scrolled above 0, or when a downward
				// drag is longer than the current scroll; for example, a scroll of 20 with the
				// touch going from 250 to 300 ends at 0.
				if (commentIssue.commentInput.getScrollY() < 0
						|| commentIssue.touchY > commentIssue.touchDownY
						&& commentIssue.commentInput.getScrollY() < commentIssue.touchY
								- commentIssue.touchDownY) {
					commentIssue.commentInput.scrollTo(0, 0);
				} else if (commentIssue.scrollY + viewHeight > textHeight + lineHeight
						|| commentIssue.touchDownY > commentIssue.touchY
						&& commentIssue.commentInput.getScrollY() + viewHeight + dragDistance > textHeight) {
					// Bottom clamp: a text height of 300, a view height of 200 and a line height
					// of 30 scroll to 130.
					commentIssue.commentInput
							.scrollTo(0, lineHeight + (textHeight - viewHeight));
				} else {
					commentIssue.commentInput.scrollBy(0, dragDistance);
				}
			}
			break;
		}

		return false;
	}
}
