/*
 * Click handler that always sets result code 6 with the screen's own launching intent and then
 * closes NoteIssue.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

class ResultOkClickListener implements View.OnClickListener {

    final NoteIssue noteIssue;

    ResultOkClickListener(NoteIssue noteIssue) {
        this.noteIssue = noteIssue;
    }

    public void onClick(View view) {
        Intent intent = this.noteIssue.getIntent();
        this.noteIssue.setResult(6, intent);
        this.noteIssue.finish();
    }
}
