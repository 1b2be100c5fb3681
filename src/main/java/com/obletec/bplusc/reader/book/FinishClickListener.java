/*
 * Click handler that closes the NoteIssue screen. When built with request code 88 or 64 it first
 * sets result code 6 with the screen's own launching intent; other codes finish without setting a
 * result here.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final NoteIssue noteIssue;
    final int requestCode;

    FinishClickListener(NoteIssue noteIssue, int requestCode) {
        this.noteIssue = noteIssue;
        this.requestCode = requestCode;
    }

    public void onClick(View view) {
        if (this.requestCode == 88 || this.requestCode == 64) {
            Intent intent = this.noteIssue.getIntent();
            this.noteIssue.setResult(6, intent);
        }

        this.noteIssue.finish();
    }
}
