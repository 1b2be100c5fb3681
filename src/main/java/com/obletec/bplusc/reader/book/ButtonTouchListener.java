/*
 * Touch handler for the note delete button. Pressing shows the pressed background; lifting
 * restores the normal background and then asks the note screen to show its delete confirmation.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

import com.beldetix.client.R;

class ButtonTouchListener implements android.view.View.OnTouchListener
{
    ButtonTouchListener(NoteIssue noteIssue)
    {
        this.noteIssue = noteIssue;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            noteIssue.deleteButton.setBackgroundResource(R.drawable.shoppingcart_remove_button_press);
            break;

        case MotionEvent.ACTION_UP:
            noteIssue.deleteButton.setBackgroundResource(R.drawable.shoppingcart_remove_button);
            noteIssue.showDeleteConfirm();
            break;

        default:
            break;
        }
        // Returning true consumes every event, so the button's own touch and click handling never
        // sees these touches.
        return true;
    }

    final NoteIssue noteIssue;
}
