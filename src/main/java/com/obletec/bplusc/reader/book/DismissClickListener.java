/*
 * Click handler that dismisses the ReaderDialog it was built with, closing only that dialog and
 * leaving the NoteIssue screen open.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissClickListener implements View.OnClickListener {

    final NoteIssue noteIssue;
    final ReaderDialog dialog;

    DismissClickListener(NoteIssue noteIssue, ReaderDialog dialog) {
        this.noteIssue = noteIssue;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
