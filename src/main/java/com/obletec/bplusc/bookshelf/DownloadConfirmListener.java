/*
 * Confirm-button handler of a download dialog. It closes the dialog first. With a valid session it
 * either reopens a record that is already queued or prepares a fresh download through the shelf;
 * without one it only shows the can't-download toast.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

final class DownloadConfirmListener implements View.OnClickListener {
	private final LocalBookShelf2 owner;
	private final ReaderDialog dialog;
	private final DownloadData item;
	private final int position;

	DownloadConfirmListener(LocalBookShelf2 owner, ReaderDialog dialog,
			DownloadData item, int position) {
		this.owner = owner;
		this.dialog = dialog;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		
		if(LoginModel.isSessionValid()){
			// true means the record is already queued, so only its folder is saved and the
			// recommend page for its contentId opens.
			if (owner.updatePendingEntry(item)) {
                // 下载记录已在队列中时，更新图书参数，然后跳转
				owner.database.updateContentFolder(item.contentId, null,
						item.folderId);

				DownloadHelper.getInstance().openRecommendPage(
						owner.context, item.contentId);
			} else {
				// The record is reset to non-direct, zero retries and paused before startDownload
				// receives it together with the tapped position.
				item.directDownload = false;
				item.retryCount = 0;
				item.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
				int readCount = BookshelfManager.getInstance(owner.context).getReadCount(item);
				owner.startDownload(item, position);
			}
		}else{
			Toast.makeText(owner.context, owner.context.getResources().getString(R.string.can_not_download), Toast.LENGTH_SHORT).show();
		}
	}
}
