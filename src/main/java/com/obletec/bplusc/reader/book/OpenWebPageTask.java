/*
 * Runs after a login check. When online, it opens CommonWebPage on a URL that PaperUtils builds
 * from the book's content id; offline it shows a long network error toast.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

class OpenWebPageTask extends LoginCallback2 {

	final BookReader reader;
	
	OpenWebPageTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            // The intent's context is the static BookReader.instance rather than this task's
            // reader, while startActivity is called on the reader itself.
            Intent webIntent = new Intent(BookReader.instance, CommonWebPage.class);
            webIntent.putExtra("URL", PaperUtils.getPaperUrl(2, reader.contentId));
            reader.startActivity(webIntent);
        }
    }

}
