package com.obletec.bplusc.downloadmanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.paper.MnPaperReader;

import java.io.File;

/**
 * A finished newspaper in the list: opens it in the paper reader, or offers to download it again
 * when its file is gone.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	final DMView owner;

	ItemClickListener(DMView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadData data = owner.completedAdapter.getDownloadData(position);
		if (data == null) {
			return;
		}
		if (data.path == null || !new File(data.path).exists()) {
			owner.showFileLostDialog(data, position);
			return;
		}
		Intent intent = new Intent(owner.context, MnPaperReader.class);
		intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
		intent.putExtra("MN_PAPER_MEB_CONTENT_ID", data.contentId);
		intent.putExtra("MN_PAPER_MEB_PATH", data.path);
		intent.putExtra("MN_PAPER_MEB_PAPER_NAME", data.bookName != null ? data.bookName : data.contentName);
		owner.context.startActivity(intent);
	}
}
