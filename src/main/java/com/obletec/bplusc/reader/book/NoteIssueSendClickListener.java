/*
 * Click handler that, unless checkNetworkError reports a problem, shows the progress dialog and
 * creates a new deletePresenter bound to NoteIssue.instance and the handler. It then sends a
 * deletion request with code 3, the content id and the note id.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;

class NoteIssueSendClickListener implements View.OnClickListener {

    final NoteIssue noteIssue;

    NoteIssueSendClickListener(NoteIssue noteIssue) {
        this.noteIssue = noteIssue;
    }

    public void onClick(View view) {
        if (!this.noteIssue.checkNetworkError()) {
            this.noteIssue.showProgressDialog();
            this.noteIssue.deletePresenter = new DeleteUserNotesPresenter(
                    NoteIssue.instance, this.noteIssue.handler);
            this.noteIssue.sendDeleteNoteRequest(3, this.noteIssue.contentId,
                    this.noteIssue.noteId);
        }
    }
}
