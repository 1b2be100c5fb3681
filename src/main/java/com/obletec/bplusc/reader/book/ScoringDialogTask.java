/*
 * Runs after a login check. When online, it adds a ScoringDialog fragment for the book's content
 * id through the reader's support fragment manager; offline it shows a long network error toast.
 */
package com.obletec.bplusc.reader.book;

import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ScoringDialog;
import com.beldetix.client.R;

class ScoringDialogTask extends LoginCallback2 {

	final BookReader reader;
	
	ScoringDialogTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            Toast.makeText(reader, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            ScoringDialog newFragment = ScoringDialog.newInstance(reader.contentId);
            FragmentTransaction ft = reader.getSupportFragmentManager().beginTransaction();
            // The fragment is added without a container under the tag "scoring", and commit
            // schedules the transaction rather than running it at once.
            ft.add(newFragment, "scoring");
            ft.commit();
        }
    }

}
