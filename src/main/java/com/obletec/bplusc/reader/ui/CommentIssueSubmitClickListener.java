/*
 * Submit handler for CommentIssue. It trims the edit box text into commentText. Non-empty text is
 * sent by calling prepareSubmit and then submitComment. Empty text produces a short toast instead.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.widget.Toast;

import com.beldetix.client.R;

class CommentIssueSubmitClickListener implements View.OnClickListener {
    final CommentIssue issue;

    CommentIssueSubmitClickListener(CommentIssue issue) {
        this.issue = issue;
    }

    @Override
    public void onClick(View v) {
        issue.commentText = issue.commentEdit.getText().toString().trim();
        // Text made only of spaces trims to "" and takes the empty-input branch.
        if (issue.commentText != null && !issue.commentText.equals("")) {
            issue.prepareSubmit();
            issue.submitComment();
        } else {
            // A null contentId selects the feedback wording of the empty-input message. Otherwise
            // the comment wording is used.
            if (issue.contentId == null) {
                Toast.makeText(issue, R.string.feedback_not_empty, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(issue, R.string.comment_issue_not_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
