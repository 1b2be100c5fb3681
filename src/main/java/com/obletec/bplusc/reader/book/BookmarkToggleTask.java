/*
 * Runs after a login check to toggle the bookmark at the reader's current position. With network
 * and a loaded chapter, it removes an existing bookmark or adds a new one and shows a matching
 * toast; with no network, it shows a network error toast instead.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

class BookmarkToggleTask extends LoginCallback2 {

	final BookReader reader;
	
	BookmarkToggleTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
		if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
			try {
				// Without a chapter presenter nothing is toggled and no toast appears; any
				// exception thrown by the toggle is printed and swallowed.
				if (reader.chapterPresenter != null) {
					// The view's bookmarked flag picks the direction: true removes the bookmark,
					// false adds one.
					if (reader.addBookmarkView.bookmarked) {
						reader.removeBookmark();
						Toast.makeText(reader.context, reader.context.getString(R.string.delete_bookmark_sucess),
								  Toast.LENGTH_SHORT).show();
					}
					else {
						reader.addBookmark();
						Toast.makeText(reader.context, reader.context.getString(R.string.abstract_addbookmark_from_bs_successed),
								  Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Toast.makeText(reader, R.string.network_error_hint,
					Toast.LENGTH_SHORT).show();
		}
	}

}
