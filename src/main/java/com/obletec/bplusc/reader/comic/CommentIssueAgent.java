/*
 * Runs as a LoginCallback2 action. Without a network it shows the network-error toast; otherwise
 * it opens the CommentIssue activity for the current content.
 */
package com.obletec.bplusc.reader.comic;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.beldetix.client.R;

class CommentIssueAgent extends LoginCallback2
{

	CommentIssueAgent(ComicReader r)
    {
        reader = r;
    }

	@Override
	public void execute()
	{
        // If no network, display error message.
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
        }
        // Open the comment page.
        else {
            Intent comment = new Intent(reader.context, CommentIssue.class);
            // The comment screen receives the content id under the "CONTENTID" key.
            comment.putExtra("CONTENTID", reader.contentId);
            reader.startActivity(comment);
        }
	}
	
	 private final ComicReader reader;
}
