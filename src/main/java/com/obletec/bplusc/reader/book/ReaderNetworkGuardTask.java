/*
 * Runs after a login check and starts the reader's chapter download only when the network is
 * available; otherwise it shows a long network error toast and downloads nothing.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class ReaderNetworkGuardTask extends LoginCallback2 {

	final BookReader reader;
	
	ReaderNetworkGuardTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            reader.downloadChapter();
        }
    }

}
