/*
 * Toggle for the Tencent share target on the note screen. A click inverts the Tencent flag, picks
 * the active or inactive Tencent logo to match, and replaces the edit box hint with the base hint,
 * followed by the Tencent hint only while the target is on. Any checked Sina, Renren or Shuoke
 * target is then cleared and its logo shown as unclicked, so Tencent is the sole checked target or
 * none is.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class TencentShareClickListener implements android.view.View.OnClickListener
{
    TencentShareClickListener(NoteIssue noteIssue)
    {
        this.noteIssue = noteIssue;
    }

    @Override
    public void onClick(View view)
    {
        // Stored ahead of the toggle, so the share type becomes "3" even on a click that turns
        // Tencent off.
        noteIssue.shareType = "3";
        noteIssue.tencentChecked = !noteIssue.tencentChecked;
        if (noteIssue.tencentChecked)
        {
            noteIssue.tencentLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_tencent));
            // setHint replaces the whole hint, so the Tencent text is never added twice across
            // repeated clicks.
            noteIssue.contentEdit.setHint(noteIssue.getString(R.string.comment_issue_hint) + noteIssue.getString(R.string.comment_issue_tencent_hint));
        } else
        {
            noteIssue.tencentLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_tencent_unclick));
            noteIssue.contentEdit.setHint(noteIssue.getString(R.string.comment_issue_hint));
        }
        // Only one share target can be selected at a time
        if (noteIssue.sinaChecked)
        {
            noteIssue.sinaLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_sina_unclick));
            noteIssue.sinaChecked = false;
        }
        if (noteIssue.renrenChecked)
        {
            noteIssue.renrenLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_renren_unclick));
            noteIssue.renrenChecked = false;
        }
        if (noteIssue.shuokeChecked)
        {
            noteIssue.shuokeLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_shuoke_unclick));
            noteIssue.shuokeChecked = false;
        }
    }

    final NoteIssue noteIssue;
}
