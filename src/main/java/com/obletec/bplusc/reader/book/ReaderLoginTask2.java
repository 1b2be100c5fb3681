/*
 * Runs after login. Offline, it shows a network error toast and stops. Online, it shows the
 * progress dialog and starts presenter request 15.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class ReaderLoginTask2 extends LoginCallback2 {
	final BookReader reader;

	ReaderLoginTask2(BookReader reader) {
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
		reader.startPresenterRequest(15);
	}
}
