package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.CommonDialog;

/**
 * Cancel of the leave-note prompt: closes the prompt and stays on the note screen.
 */
class BackDismissClickListener implements View.OnClickListener {

    final NoteIssue noteIssue;
    final CommonDialog dialog;

    BackDismissClickListener(NoteIssue noteIssue, CommonDialog dialog) {
        this.noteIssue = noteIssue;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
