/*
 * Turns shelf broadcasts into view updates on the owning LocalBookShelf2, matched on the action
 * string. A refresh broadcast resets edit mode, and a bookmark-data update refreshes or rebuilds
 * the grid and then dismisses the login dialog. An image update re-notifies the adapter. A
 * member-zone image update stores its URL in the static lastBookPath and requests that image,
 * passing the shelf's handler to the presenter.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

final class BookshelfReceiver extends BroadcastReceiver {
	private final LocalBookShelf2 owner;

	BookshelfReceiver(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("refresh_bookshelf_broadcast".equals(intent.getAction())) {
			owner.resetEditMode();
		} else if ("action_localbookmark_update_datacom.beldetix.client"
				.equals(action)) {
			if (intent != null
					&& intent.getBooleanExtra("result", false) == true) {
				// A missing type defaults to -1 and takes the refreshView branch; only types 2 and
				// 3 rebuild the whole grid.
				int type = intent.getIntExtra("type", -1);
				if (type != 2 
						&& type != 3) {
					owner.refreshView();
				} else {
					owner.rebuildGrid();
				}
			}
			// Runs whether or not the result extra was true.
			owner.dismissLoginDialog();
		} else if ("action_localbookshelf_update_imagecom.beldetix.client"
				.equals(action)) {
			// 图片更新后刷新书架
			owner.notifyAdapter();
		} else if ("action_memberZoneImage_updatecom.beldetix.client"
				.equals(action)) {
			LocalBookShelf2.lastBookPath = intent.getStringExtra("URL");
			// An empty URL still overwrites lastBookPath before the request is skipped.
			if (StringUtils.isEmpty(LocalBookShelf2.lastBookPath)) {
				return;
			}
			DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(
					owner.context, owner.handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
			Bundle bundle = new Bundle();
			bundle.putString("url", LocalBookShelf2.lastBookPath);
			downloadContentPresenter.sendWithArgs(bundle);
		}
	}
}
