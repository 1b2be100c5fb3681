/*
 * Click handler for the Tencent toggle on the CommentIssue screen. It flips CommentIssue's Tencent
 * flag, sets the shared weiboList code, the icon and the hint, then forces the Sina, Renren and
 * Shuoke toggles off.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

import com.beldetix.client.R;

class CommentIssueTencentClickListener implements View.OnClickListener {
    final CommentIssue issue;

    CommentIssueTencentClickListener(CommentIssue issue) {
        this.issue = issue;
    }

    @Override
    public void onClick(View v) {
        // Toggles Tencent and clears the other three choices, so at most one of these four is
        // selected. Deselecting resets weiboList to empty.
        issue.tencentSelected = !issue.tencentSelected;
        if (issue.tencentSelected) {
            // "3" is the Tencent code. In ShareWeiboActivity, getPlatformName returns an empty
            // name for it, and onCreate finishes at once when handed it.
            issue.weiboList = "3";
            issue.tencentIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_weibo_tencent));
            // The hint gains the Tencent suffix while Tencent is selected. It goes back to the
            // base hint when Tencent is deselected.
            issue.commentEdit.setHint(issue.getString(R.string.comment_issue_hint) + issue.getString(R.string.comment_issue_tencent_hint));
        } else {
            issue.weiboList = "";
            issue.tencentIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_weibo_tencent_unclick));
            issue.commentEdit.setHint(issue.getString(R.string.comment_issue_hint));
        }

        // The other toggles are cleared on every click, so turning Tencent off leaves none
        // selected.
        issue.sinaIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_weibo_sina_unclick));
        issue.sinaSelected = false;

        issue.renrenIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_weibo_renren_unclick));
        issue.renrenSelected = false;

        issue.shuokeIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_shuoke_unclick));
        issue.shuokeSelected = false;
    }
}
