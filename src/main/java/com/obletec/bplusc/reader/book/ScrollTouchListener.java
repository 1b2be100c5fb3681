/*
 * Scrolls the note edit box by hand from a drag. ACTION_DOWN records the start Y. ACTION_CANCEL
 * records the end Y and the current scroll, then scrolls by the drag distance, clamped at the top
 * and at one line past the end of the text. Other actions are ignored. The method always returns
 * false, so the edit box still receives every event itself.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements android.view.View.OnTouchListener
{
    ScrollTouchListener(NoteIssue noteIssue)
    {
        this.noteIssue = noteIssue;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (noteIssue.contentEdit != null)
        {
            int lineHeight = noteIssue.contentEdit.getLineHeight();
            int lineCount = noteIssue.contentEdit.getLineCount();
            int viewHeight = noteIssue.contentEdit.getHeight();
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                noteIssue.dragStartY = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                noteIssue.dragEndY = event.getY();
                // dragDistance is the start Y minus the end Y, so dragging upward gives a positive scroll.
                noteIssue.dragEndScrollY = noteIssue.contentEdit.getScrollY();
                int dragDistance = (int)(noteIssue.dragStartY - noteIssue.dragEndY);
                // Only scroll when the text is taller than the visible area
                if (lineCount * lineHeight > viewHeight - lineHeight)
                {
                    int scrollY = noteIssue.contentEdit.getScrollY();
                    // Snaps to the top when the scroll is already negative, or when the drag goes
                    // down further than the current scroll. Example: scroll 30 and a drag from Y
                    // 100 to 180 gives 80 > 30, so the box goes to 0 instead of -50.
                    if (scrollY < 0 || noteIssue.dragEndY > noteIssue.dragStartY && noteIssue.contentEdit.getScrollY() < noteIssue.dragEndY - noteIssue.dragStartY)
                    {
                        noteIssue.contentEdit.scrollTo(0, 0);
                    } else
                    if (noteIssue.dragEndScrollY + viewHeight > lineCount * lineHeight + lineHeight || noteIssue.dragStartY > noteIssue.dragEndY && noteIssue.contentEdit.getScrollY() + viewHeight + dragDistance > lineCount * lineHeight)
                    {
                        // Snaps to the bottom limit, one line past the end of the text. For
                        // example, 10 lines of 40px in a 300px box gives 40 + (400 - 300) = 140.
                        noteIssue.contentEdit.scrollTo(0, lineHeight + (lineCount * lineHeight - viewHeight));
                    } else
                    {
                        // Otherwise scrolls by the drag itself: a start of 200 and an end of 150
                        // moves 50px further down the text.
                        noteIssue.contentEdit.scrollBy(0, dragDistance);
                    }
                }
                break;

            default:
                break;
            }
        }
        return false;
    }

    final NoteIssue noteIssue;
}
