/*
 * Click handler that shares the note text, cut to its first 99 characters when it has 100 or more;
 * for example, a 150-character note is sent as characters 0 to 98. The listener's shareType only
 * picks the branch, and the share type sent is always NoteIssue's. Type 64 opens BSView with the
 * text, the content id and that share type as extras. Any other type sends the request directly,
 * creating the share presenter on first use with NoteIssue.instance and the handler.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.presenter.ShareContentWiboPresenter;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.web.BSView;

class ShareClickListener implements View.OnClickListener {

    final NoteIssue noteIssue;
    final int shareType;

    ShareClickListener(NoteIssue noteIssue, int shareType) {
        this.noteIssue = noteIssue;
        this.shareType = shareType;
    }

    public void onClick(View view) {
        String content = this.noteIssue.noteText;
        AppLogger.info("NoteIssue", "" + this.noteIssue.noteText.length());
        if (content.length() >= 100) {
            content = content.substring(0, 99);
        }

        if (this.shareType == 64) {
            Intent intent = new Intent(this.noteIssue, BSView.class);
            intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
            intent.putExtra("WEIBO_LIST_TAG", this.noteIssue.shareType);
            intent.putExtra("CONTENT_TAG", content);
            intent.putExtra("CONTENT_ID_TAG", this.noteIssue.contentId);
            intent.putExtra("CONTINUE_SHARE_TAG", "noteIssue");
            this.noteIssue.startActivity(intent);
        } else {
            if (this.noteIssue.sharePresenter == null) {
                this.noteIssue.sharePresenter = new ShareContentWiboPresenter(
                        NoteIssue.instance, this.noteIssue.handler);
            }

            this.noteIssue.sendShareContentRequest(this.noteIssue.contentId,
                    content, this.noteIssue.shareType);
        }
    }
}
