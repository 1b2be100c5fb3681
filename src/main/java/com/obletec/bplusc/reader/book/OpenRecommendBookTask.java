/*
 * Runs after a login check. When the network is available, it starts the RecommendBook screen with
 * the book name, content id and current chapter id; offline it shows a long network error toast
 * instead.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.RecommendBook;
import com.beldetix.client.R;

class OpenRecommendBookTask extends LoginCallback2 {

	final BookReader reader;
	
	OpenRecommendBookTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(reader, RecommendBook.class);
            intent.putExtra("BOOKNAME_TAG", reader.bookName);
            intent.putExtra("CONTENT_ID_TAG", reader.contentId);
            // The chapter id comes from the reader's chapter presenter, so this path needs that
            // presenter to be set whenever the network is up.
            intent.putExtra("CHAPTER_ID_TAG", reader.chapterPresenter.getChapterId());
            reader.startActivity(intent);
        }
    }

}
