package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.beldetix.client.R;

/**
 * Runs after login and toggles the book in the user's favorites: a book already on the
 * bookshelf list is removed (request 6), any other is added (request 83). Offline, it shows a
 * long error toast.
 */
class FavoriteLoginCallback extends LoginCallback2 {
	final BookReader reader;

	FavoriteLoginCallback(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void execute() {
		if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
			Toast.makeText(reader.context,
					reader.getString(R.string.network_error_hint),
					Toast.LENGTH_LONG).show();
			return;
		}

		reader.showProgressDialog();
		boolean favorited = reader.bookshelfIds != null
				&& reader.bookshelfIds.contains(reader.contentId);
		reader.startPresenterRequest(favorited ? 6 : 83);
	}
}
