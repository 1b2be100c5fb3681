/*
 * Runs as a LoginCallback2 action. Without a network it shows the network-error toast. Otherwise
 * it creates and shows a new ShareDialog for the current content and chapter, passing false, a
 * null fourth argument and "2". If a share dialog is already showing, nothing happens.
 */
package com.obletec.bplusc.reader.comic;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.beldetix.client.R;

class ShowPayDialogAgent extends LoginCallback2
{
    ShowPayDialogAgent(ComicReader r)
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
        // Display dialog.
        else if (reader.shareDialog == null || !reader.shareDialog.isShowing()) {
        	reader.shareDialog = new ShareDialog(reader,
                    Boolean.valueOf(false), reader.contentId, null,
                    reader.bookName, reader.chapterId, "2");
        	reader.shareDialog.show();
        }
    }
    
    private final ComicReader reader;
}
