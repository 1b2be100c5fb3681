/*
 * Click listener bound to one ReaderDialog. A click on the view it is attached to dismisses that
 * dialog, whichever view was clicked.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DialogDismissListener implements android.view.View.OnClickListener
{
    DialogDismissListener(NoteIssue noteIssue, ReaderDialog dialog)
    {
        this.noteIssue = noteIssue;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }

    final ReaderDialog dialog;
    final NoteIssue noteIssue;
}
