/*
 * Handles the buttons of the reader's More panel after hiding the popup. Share, vote ticket,
 * score, comment and present each log an event, then check the network. Online, each starts login
 * with its own callback on the reader; offline, each only shows a network error toast. The
 * abstract button shows the abstract in the chapter list without any network check.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ButtonClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.beldetix.client.R;

class MoreMenuListener implements ButtonClickListener {
	final BookReader reader;

	MoreMenuListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onButtonClick(ReaderButton item) {
		reader.toolsBar.hidePopup();
		switch (item) {
		case RECOMMENDBUTTON:
			reader.startTrackOnEvent("book_more_share", "");
			// Offline, no login is started and no callback runs, so the toast is the only result.
			if(NetworkManager.getInstance(reader.context).isNetworkAvailable()){
				LoginHelper.login(reader, reader.shareLoginCallback);
			}else{
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		case TICKETBUTTON:
			reader.startTrackOnEvent("book_more_submtVote", "");
			if(NetworkManager.getInstance(reader.context).isNetworkAvailable()){
				LoginHelper.login(reader, reader.ticketLoginCallback);
			}else{
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		case SCOREBUTTON:
			reader.startTrackOnEvent("book_more_score", "");
			if(NetworkManager.getInstance(reader.context).isNetworkAvailable()){
				LoginHelper.login(reader, reader.scoreLoginCallback);
			}else{
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		case COMMENTBUTTON:
			reader.startTrackOnEvent("book_more_comment", "");
			if(NetworkManager.getInstance(reader.context).isNetworkAvailable()){
				LoginHelper.login(reader, reader.commentLoginCallback);
			}else{
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		case ABSTRACTPAGE:
			// The event is logged only when the reader's context is a BookReader. The abstract is
			// shown either way.
			if (reader.context != null && reader.context instanceof BookReader) {
				reader.startTrackOnEvent("book_list_clickAbst",
						"");
			}
			reader.chapterListView.showAbstract();
			break;
		// This button is visible only when the reader's charge mode is "1", as set when the More
		// panel is built.
		case PRESENTBUTTON:
			reader.startTrackOnEvent("book_more_preseBook", "");
			if(NetworkManager.getInstance(reader.context).isNetworkAvailable()){
				LoginHelper.login(reader, reader.presentLoginCallback);
			}else{
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
