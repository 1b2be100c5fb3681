/*
 * Click handler for the Shuoke toggle on the CommentIssue screen. It flips CommentIssue's Shuoke
 * flag, sets the shared weiboList code, the icon and the hint, then turns the Sina, Tencent and
 * Renren toggles off.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

import com.beldetix.client.R;

class CommentIssueShuokeClickListener implements View.OnClickListener {
    final CommentIssue issue;

    CommentIssueShuokeClickListener(CommentIssue issue) {
        this.issue = issue;
    }

    @Override
    public void onClick(View v) {
        // Toggles Shuoke and clears the other three choices. Deselecting resets weiboList to
        // empty.
        issue.shuokeSelected = !issue.shuokeSelected;
        if (issue.shuokeSelected) {
            // "1" is the code that ShareWeiboActivity.initView shows with the Shuoke logo and
            // description.
            issue.weiboList = "1";
            issue.shuokeIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_shuoke));
            // The selected hint is the base hint plus the Shuoke suffix. Deselecting falls back to
            // the base hint alone.
            issue.commentEdit.setHint(issue.getString(R.string.comment_issue_hint) + issue.getString(R.string.comment_issue_shuoke_hint));
        } else {
            issue.weiboList = "";
            issue.shuokeIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_shuoke_unclick));
            issue.commentEdit.setHint(issue.getString(R.string.comment_issue_hint));
        }

        // The other toggles are reset unconditionally. A click that turns Shuoke off leaves no
        // toggle selected.
        issue.sinaIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_weibo_sina_unclick));
        issue.sinaSelected = false;

        issue.tencentIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_weibo_tencent_unclick));
        issue.tencentSelected = false;

        issue.renrenIcon.setBackgroundDrawable(issue.getResources().getDrawable(R.drawable.share_weibo_renren_unclick));
        issue.renrenSelected = false;
    }
}
