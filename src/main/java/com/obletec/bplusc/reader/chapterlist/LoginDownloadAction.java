/*
 * Continues a download after the login check: without a logged-in user it shows a warning toast,
 * otherwise it lets the block start the download.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class LoginDownloadAction extends LoginCallback2
{
    final ChapterListBlock owner;

    LoginDownloadAction(final ChapterListBlock block)
    {
        owner = block;
    }

    @Override
    public void execute()
    {
        if (!owner.canDownload())
        {
            Toast.makeText(owner.context, owner.context.getString(R.string.download_warning), Toast.LENGTH_SHORT).show();
        }
        else
        {
            owner.downloadAfterLogin();
        }
    }
}
