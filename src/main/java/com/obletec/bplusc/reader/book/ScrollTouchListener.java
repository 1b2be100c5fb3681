package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/**
 * Scrolls contentEdit by the drag distance, clamped so it stops at the top and bottom of the text.
 */
class ScrollTouchListener implements android.view.View.OnTouchListener
{
    ScrollTouchListener(NoteIssue noteissue)
    {
        noteIssue = noteissue;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (noteIssue.contentEdit != null)
        {
            int i = noteIssue.contentEdit.getLineHeight();
            int j = noteIssue.contentEdit.getLineCount();
            int l = noteIssue.contentEdit.getHeight();
            switch (motionevent.getAction())
            {
            case 0: // ACTION_DOWN
                // touchX holds the Y coordinate where the drag started. touchY holds the Y where
                // it ended.
                noteIssue.touchX = motionevent.getY();
                break;

            case 3: // ACTION_CANCEL
                noteIssue.touchY = motionevent.getY();
                // j1 is the start Y minus the end Y, so dragging upward gives a positive scroll.
                noteIssue.pendingCount = noteIssue.contentEdit.getScrollY();
                int j1 = (int)(noteIssue.touchX - noteIssue.touchY);
                // Only scroll when the text is taller than the visible area
                if (j * i > l - i)
                {
                    int k1 = noteIssue.contentEdit.getScrollY();
                    if (k1 < 0 || noteIssue.touchY > noteIssue.touchX && noteIssue.contentEdit.getScrollY() < noteIssue.touchY - noteIssue.touchX)
                    {
                        noteIssue.contentEdit.scrollTo(0, 0);
                    } else
                    if (noteIssue.pendingCount + l > j * i + i || noteIssue.touchX > noteIssue.touchY && noteIssue.contentEdit.getScrollY() + l + j1 > j * i)
                    {
                        // Clamps to the text height minus the view height plus one line. For
                        // example, 20 lines of 30px in a 400px view scroll to 600 - 400 + 30 =
                        // 230.
                        int l1 = j * i - l;
                        int i2 = i + l1;
                        noteIssue.contentEdit.scrollTo(0, i2);
                    } else
                    {
                        noteIssue.contentEdit.scrollBy(0, j1);
                    }
                }
                break;

            default:
                break;
            }
        }
        // Returning false leaves the event for contentEdit to handle as well.
        return false;
    }

    final NoteIssue noteIssue;
}
