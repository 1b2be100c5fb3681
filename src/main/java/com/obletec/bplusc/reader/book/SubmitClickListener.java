/*
 * Click handler that reads the note from the edit box and trims it. If anything remains, it
 * normalizes the text with StringUtils.normalizeText, stores it in noteText and submits it behind
 * the progress dialog. An empty or whitespace-only entry only shows a short toast and leaves the
 * empty string in noteText.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.logging.StringUtils;
import com.beldetix.client.R;

class SubmitClickListener implements View.OnClickListener {

    final NoteIssue noteIssue;

    SubmitClickListener(NoteIssue noteIssue) {
        this.noteIssue = noteIssue;
    }

    public void onClick(View view) {
        this.noteIssue.noteText = this.noteIssue.contentEdit.getText()
                .toString().trim();
        if (this.noteIssue.noteText != null
                && !this.noteIssue.noteText.equals("")) {
            this.noteIssue.noteText = StringUtils
                        .normalizeText(this.noteIssue.noteText);
            this.noteIssue.showProgressDialog();
            this.noteIssue.submitNote();
        } else {
            Toast.makeText(this.noteIssue, R.string.note_issue_empty, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
