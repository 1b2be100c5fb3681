/*
 * Click handler for the Renren toggle on the CommentIssue screen. It writes straight into
 * CommentIssue's shared fields: the Renren flag, the weiboList code, the toggle icons and the
 * comment hint. It also forces the Sina, Tencent and Shuoke toggles off.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

import com.beldetix.client.R;

class CommentIssueRenrenClickListener implements View.OnClickListener {
    final CommentIssue issue;

    CommentIssueRenrenClickListener(CommentIssue issue) {
        this.issue = issue;
    }

    @Override
    public void onClick(View v) {
        // Toggles Renren and clears the Sina, Tencent and Shuoke choices, so at most one of them
        // is selected. Deselecting resets weiboList to empty.
        issue.renrenSelected = !issue.renrenSelected;
        if (issue.renrenSelected) {
            // weiboList holds one code, not a list. The value "5" is the one
            // ShareWeiboActivity.getPlatformName maps to the Renren name.
            issue.weiboList = "5";
            issue.renrenIcon.setBackgroundDrawable(issue.getResources()
                    .getDrawable(R.drawable.share_weibo_renren));
            // The hint is the base comment hint with the Renren suffix appended. The else branch
            // restores the bare base hint.
            issue.commentEdit.setHint(issue.getString(R.string.comment_issue_hint) + issue.getString(R.string.comment_issue_renren_hint));
        } else {
            issue.weiboList = "";
            issue.renrenIcon.setBackgroundDrawable(issue.getResources()
                    .getDrawable(R.drawable.share_weibo_renren_unclick));
            issue.commentEdit.setHint(issue.getString(R.string.comment_issue_hint));
        }

        // The other three toggles are cleared whichever way Renren flipped. Deselecting Renren
        // therefore leaves all four toggles off and weiboList empty.
        issue.sinaIcon.setBackgroundDrawable(issue.getResources()
                .getDrawable(R.drawable.share_weibo_sina_unclick));
        issue.sinaSelected = false;

        issue.tencentIcon.setBackgroundDrawable(issue.getResources()
                .getDrawable(R.drawable.share_weibo_tencent_unclick));
        issue.tencentSelected = false;

        issue.shuokeIcon.setBackgroundDrawable(issue.getResources()
                .getDrawable(R.drawable.share_shuoke_unclick));
        issue.shuokeSelected = false;
    }
}
