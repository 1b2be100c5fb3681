/*
 * Runs after login. Offline, it only shows a network error toast. Online, it shows the progress
 * dialog and fetches the displayed chapter online at the saved page index and character offset,
 * with the last flag true.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class ReaderLoginRefreshTask extends LoginCallback2 {
	final BookReader reader;

	ReaderLoginRefreshTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void execute() {
		if(!NetworkManager.getInstance(reader.context).isNetworkAvailable()){
			Toast.makeText(reader.context,
					reader.getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
			return;
		}

		reader.showProgressDialog();
		reader.fetchChapterDataOnline(reader.displayChapterId, reader.displayPageIndex,
				reader.charOffset, true);
	}
}
