/*
 * Login callback that, after a successful login, shows the progress dialog and submits the note
 * again, but only for request codes 89 and 88; otherwise it does nothing.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

class ResendLoginListener implements LoginCallback {

    final NoteIssue noteIssue;
    final int requestCode;

    ResendLoginListener(NoteIssue noteIssue, int requestCode) {
        this.noteIssue = noteIssue;
        this.requestCode = requestCode;
    }

    public void resendRequest(boolean loggedIn) {
        if (loggedIn) {
            if (this.requestCode == 89 || this.requestCode == 88) {
                this.noteIssue.showProgressDialog();
                this.noteIssue.submitNote();
            }
        }
    }
}
