/*
 * Runs after a login check. When online, it shows a share dialog built from the book's id, name,
 * chapter and logo with the mode string "1"; offline it shows a long network error toast.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class ShowReaderDialogTask extends LoginCallback2 {

	final BookReader reader;
	
	ShowReaderDialogTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            Toast.makeText(reader, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            // A new dialog is created only when none exists or the last one is no longer showing,
            // so repeated taps do not stack dialogs.
            if (reader.shareDialog == null || !reader.shareDialog.isShowing()) {
                reader.shareDialog = new ShareDialog(reader, false, reader.contentId, null, reader.bookName,
                        reader.chapterId, reader.bigLogo, "1");
                reader.shareDialog.show();
            }
        }
    }

}
