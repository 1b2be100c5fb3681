/*
 * Toggle for the Renren share target on the note screen. Each click flips the Renren flag, swaps
 * its logo between the active and inactive drawables, and rebuilds the edit box hint, appending
 * the Renren hint only when the target is turned on. Every other share flag that is set is then
 * cleared and its logo reset, so after a click Renren is either the only checked target or none is
 * checked.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class RenrenShareClickListener implements android.view.View.OnClickListener
{
    RenrenShareClickListener(NoteIssue noteIssue)
    {
        this.noteIssue = noteIssue;
    }

    @Override
    public void onClick(View view)
    {
        // Set before the toggle, so the type stays "5" even when this click unchecks Renren.
        noteIssue.shareType = "5";
        noteIssue.renrenChecked = !noteIssue.renrenChecked;
        if (noteIssue.renrenChecked)
        {
            noteIssue.renrenLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_renren));
            // The hint is rebuilt from the base hint each time, not appended to the current hint,
            // so repeated clicks never stack text.
            noteIssue.contentEdit.setHint(noteIssue.getString(R.string.comment_issue_hint) + noteIssue.getString(R.string.comment_issue_renren_hint));
        } else
        {
            noteIssue.renrenLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_renren_unclick));
            noteIssue.contentEdit.setHint(noteIssue.getString(R.string.comment_issue_hint));
        }
        // Only one share target can be selected at a time
        if (noteIssue.sinaChecked)
        {
            noteIssue.sinaLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_sina_unclick));
            noteIssue.sinaChecked = false;
        }
        if (noteIssue.tencentChecked)
        {
            noteIssue.tencentLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_tencent_unclick));
            noteIssue.tencentChecked = false;
        }
        if (noteIssue.shuokeChecked)
        {
            noteIssue.shuokeLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_shuoke_unclick));
            noteIssue.shuokeChecked = false;
        }
    }

    final NoteIssue noteIssue;
}
