/*
 * Listens for download broadcasts and, when a chapter of a matching content type finishes
 * downloading, marks that chapter's block in ChapterListView as selected.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;

class DownloadFinishReceiver extends BroadcastReceiver {
	final ChapterListView chapterList;

	DownloadFinishReceiver(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only views showing content types "2", "5" or "7" react; for any other type the intent is
		// ignored.
		if ("2".equals(chapterList.contentType) || "5".equals(chapterList.contentType) || "7".equals(chapterList.contentType)) {
			Bundle extras = intent.getExtras();
			DownloadData downloadData = (DownloadData) extras.getSerializable("downloadData");
			// The download must also be of type "2", "5" or "7" and its state must equal the
			// DOWNLOAD_FINISH ordinal; a null downloadData is ignored.
			if (downloadData != null && ("2".equalsIgnoreCase(downloadData.contentType) || "5".equalsIgnoreCase(downloadData.contentType)
					|| "7".equalsIgnoreCase(downloadData.contentType)) && downloadData.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
				chapterList.updateBlockSelection(downloadData.chapterId, true);
			}
		}
	}
}
