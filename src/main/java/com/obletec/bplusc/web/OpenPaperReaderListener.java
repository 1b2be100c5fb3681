/*
 * Click listener that opens the paper reader on a downloaded item and closes the dialog. It passes
 * the item's content id, path and book name as extras, with the local-source flag set.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.CustomDialog;

/**
 * 로컬에 있는 출판물 내용을 바로 로드한다.
 */
class OpenPaperReaderListener implements View.OnClickListener {
	OpenPaperReaderListener(JSWebView jswebview, DownloadData data, CustomDialog dialog) {
		this.jsWebView = jswebview;
		this.data = data;
		this.dialog = dialog;
	}

	final JSWebView jsWebView;
	final DownloadData data;
	final CustomDialog dialog;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(jsWebView.mContext, MnPaperReader.class);
		intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
		intent.putExtra("MN_PAPER_MEB_CONTENT_ID", data.contentId);
		intent.putExtra("MN_PAPER_MEB_PATH", data.path);
		intent.putExtra("MN_PAPER_MEB_PAPER_NAME", data.bookName);
		jsWebView.mContext.startActivity(intent);
		// The dialog is dismissed only after startActivity returns, so an exception there leaves
		// the dialog open.
		dialog.dismiss();
	}
}
