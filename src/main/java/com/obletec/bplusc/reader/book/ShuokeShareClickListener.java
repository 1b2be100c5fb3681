/*
 * Toggle for the Shuoke share target on the note screen. A click flips the Shuoke flag, switches
 * its logo between the active and inactive drawable, and resets the edit box hint to the base
 * hint, adding the Shuoke description only when the target is now on. Any of the Sina, Tencent or
 * Renren targets that are set are then unchecked and their logos dimmed, so this click leaves
 * Shuoke as the single checked target or leaves none checked.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class ShuokeShareClickListener implements android.view.View.OnClickListener
{
    ShuokeShareClickListener(NoteIssue noteIssue)
    {
        this.noteIssue = noteIssue;
    }

    @Override
    public void onClick(View view)
    {
        // Assigned before the toggle, so "1" is stored even when this click turns Shuoke off.
        noteIssue.shareType = "1";
        noteIssue.shuokeChecked = !noteIssue.shuokeChecked;
        if (noteIssue.shuokeChecked)
        {
            noteIssue.shuokeLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_shuoke));
            // Always starts from the base hint, so toggling back and forth never duplicates the
            // description.
            noteIssue.contentEdit.setHint(noteIssue.getString(R.string.comment_issue_hint) + noteIssue.getString(R.string.share_shuoke_desc));
        } else
        {
            noteIssue.shuokeLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_shuoke_unclick));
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
        if (noteIssue.renrenChecked)
        {
            noteIssue.renrenLogo.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_renren_unclick));
            noteIssue.renrenChecked = false;
        }
    }

    final NoteIssue noteIssue;
}
