/*
 * Runs after a login check. When the network is available, it starts the PresentBook screen with
 * the book's name and content id; otherwise it only shows a long network error toast.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ui.PresentBook;
import com.beldetix.client.R;

class OpenPresentBookTask extends LoginCallback2 {

	final BookReader reader;
	
	OpenPresentBookTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        // The network is checked before any activity starts, so an offline user only gets the
        // toast and stays in the reader.
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            Toast.makeText(reader, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            Intent presentBookIntent = new Intent(reader, PresentBook.class);
            presentBookIntent.putExtra("book_name", reader.bookName);
            presentBookIntent.putExtra("book_id", reader.contentId);
            reader.startActivity(presentBookIntent);
        }
    }

}
