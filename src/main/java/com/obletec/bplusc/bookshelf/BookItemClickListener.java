/*
 * Routes a tap on a bookshelf grid cell to one action by testing the cell's item type in a fixed
 * order: empty cells do nothing, the add cell opens membership, the stroll cell goes to MainScreen
 * through the login dispatcher, and folders open their detail list. In edit mode a checkable book
 * only toggles its selection. Outside edit mode a book is opened, removed, paused or restarted,
 * depending on its shelf type, file type and stored download state. Book taps that do not return
 * early end by queuing the download record in the owner's pending entries. All state read or
 * changed lives on the owning LocalBookShelf2.
 */
package com.obletec.bplusc.bookshelf;




import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.folder.FolderDetailListActivity;
import com.obletec.bplusc.bookshelf.folder.FolderItem;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.fasciclemanagement.FascicleActivity;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.beldetix.client.R;

/**
 * Holds no state of its own, so every decision depends on the adapter, editMode, bookShelfData,
 * database and pendingEntries of the shelf it was built with.
 */
final class BookItemClickListener implements AdapterView.OnItemClickListener {
	private final LocalBookShelf2 owner;

	BookItemClickListener(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the owner's adapter, so the adapter's items must match what the grid
		// shows when the tap arrives.
		BaseShelfItem data = owner.adapter.getItem(position);
		if (data.itemType == BaseShelfItem.TYPE_EMPTY) {
			return;
		}
		
		if (data.itemType == BaseShelfItem.TYPE_ADD) {
			owner.openMembership();
			return;
		}
		
		if (data.itemType == BaseShelfItem.TYPE_STROLL) {
			owner.logEvent("bs_click_strollBooS", "");
			Intent intent = new Intent(owner.context,
					MainScreen.class);
			// The reorder-to-front flag brings an existing MainScreen forward instead of stacking
			// a new one; the intent goes to loginNoCallback rather than being started here.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			NotificationDispatcher.getInstance(
					(CMActivity) owner.context).loginNoCallback(
					intent);
			return;
		}
		
		if (data.itemType == BaseShelfItem.TYPE_FOLDER) {
			FolderItem folder = (FolderItem) data;
			Intent intent = new Intent(owner.context, FolderDetailListActivity.class);
			// The folder's id and name travel as the extras keyed FolderID and FolderName.
			intent.putExtra("FolderID", folder.folder.id);
			intent.putExtra("FolderName", folder.folder.name);
			owner.context.startActivity(intent);
			return;
		}
		
		// Checked before any opening logic, so while editing a tap never opens or downloads
		// anything; checkable non-book items are consumed with no change.
		if (data.checkable && owner.editMode) {
			if (data.itemType == BaseShelfItem.TYPE_BOOK) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
				// The on-screen checkbox decides the new value: selected becomes the opposite of
				// its current checked state, keeping model and view in step before the bottom bar
				// refreshes.
				if (cb.isChecked()) {
					data.selected = false;
					cb.setChecked(false);
				} else {
					data.selected = true;
					cb.setChecked(true);
				}
				owner.bottomBar.refreshButtons();
				// 向适配器发送数据更新通知
				owner.adapter.notifyDataSetChanged();
			}
			return;			
		}
		
		if (data.checkable && data.itemType == BaseShelfItem.TYPE_BOOK) {
			ShelfItem shelfData = (ShelfItem) data;
			DownloadData downloadData = shelfData.book;
			// File types "2", "5" and "6" open FascicleActivity only when the shelf type is 3; the
			// whole record goes along as a Serializable extra.
			if (("2".equals(downloadData.fileType) || "5".equals(downloadData.fileType)
					|| "6".equals(downloadData.fileType)) && shelfData.type == 3) {
				Intent intent = new Intent(owner.context, FascicleActivity.class);
				intent.putExtra("DownloadData", downloadData);
				owner.context.startActivity(intent);
				return;
			} else if (LocalFileUtil.isSupportedType(downloadData.fileType)) {
				owner.bookShelfData.findExistingItem(downloadData);
				return;
			} else if (shelfData.type == 1) {
				owner.bookShelfData.removeItem(downloadData);
				return;
			} else if (shelfData.type == 2) {
				owner.bookShelfData.removeByContentId(downloadData);
				return;
			}
			
			// downloadState holds a DownloadState ordinal and must be in range; indexing values()
			// with any other number throws.
			DownloadState dlState = DownloadState.values()[downloadData.downloadState];
			if (dlState == DownloadState.DOWNLOAD_FINISH) {
				// A finished item opens only when the read count is -1; any other count makes the
				// tap do nothing.
				if (owner.bookShelfData.getReadCount(downloadData) == -1) {
					owner.openFinishedItem(downloadData, position);
				}
				return;
			}
			
			ReaderPreferences.load(owner.context);
			if (LoginModel.isLoggedIn()) {
				// When the controller reports no active download, only paused or failed items
				// go on to be restarted; other items return here.
				if (!DownloadContentController.getInstance(owner.context).isDownloading()
						&& dlState != DownloadState.DOWNLOAD_FAIL
						&& dlState != DownloadState.DOWNLOAD_PAUSE) {
					return;
				}
				// WAIT and STARTING are paused, FAIL and PAUSE are restarted, and other states
				// fall through to the pending-queue update below.
				switch (dlState) {
					case DOWNLOAD_WAIT:
					case DOWNLOAD_STARTING:
						AppLogger.error("tester_2", "onclick event for pause download");
						// 实际点击时停止下载
						downloadData.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
						// Progress is reset together with the pause state, so the record shows
						// paused with zero progress when the adapter is notified.
						downloadData.progress = 0;
						AppLogger.error("tester_11", "at BookShelf data total is " + downloadData.totalSize);
						// Passes null where the image request in BookshelfReceiver passes the
						// shelf's handler; the Bundle carries the url and the whole record.
						DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(owner.context, null, DownloadAction.DOWNLOAD_PAUSE);
						Bundle requestBundle = new Bundle();
						requestBundle.putString("url", downloadData.url);
						requestBundle.putSerializable("downloadData", downloadData);
						downloadContentPresenter.sendWithArgs(requestBundle);
						// 向适配器发送数据更新通知
						owner.adapter.notifyDataSetChanged();
						break;
					case DOWNLOAD_FAIL:
					case DOWNLOAD_PAUSE:
						// 请求重新去下载之前先判断网络是否可用
						if (!NetworkManager.getInstance(owner.context).isNetworkAvailable()) {
							// The toast shows only when showNetworkDialog returns true, but
							// cancelDownloads runs either way, so nothing restarts while offline.
							if (NetworkManager.getInstance(owner.context).showNetworkDialog(owner.context)) {
								Toast toast = Toast.makeText(owner.context, owner.context.getResources().getString(R.string.network_error_hint),
										Toast.LENGTH_SHORT);
								toast.show();
							}
							
							DownloadContentController.getInstance(owner.context).cancelDownloads();
							return;
						}
						// Direct downloads are restarted here with a start request; other records
						// go through owner.startDownload, which needs a valid session.
						if (downloadData.directDownload) {
							downloadData.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
							downloadData.progress = 0;
							Bundle startBundle = new Bundle();
							DownloadContentPresenter startPresenter;
							// For file type "1" the stored record decides: with no stored record
							// or no fascicles the tapped record is started whole, otherwise the
							// stored record is reset and sent with the fascicle start action.
							if ("1".equals(downloadData.fileType)) {
								owner.database = new DatabaseHelper(owner.context);
								DownloadData tempData = owner.database.findByContentId(downloadData.contentId);
								if (tempData == null || tempData.fascicles.size() <= 0) {
									startPresenter = new DownloadContentPresenter(owner.context, null, DownloadAction.DOWNLOAD_START);
									startBundle.putSerializable("downloadData", downloadData);
								} else {
									tempData.downloadState = DownloadState.DOWNLOAD_STARTING.ordinal();
									tempData.progress = 0;
									startPresenter = new DownloadContentPresenter(owner.context, null, DownloadAction.DOWNLOAD_START_FASCICLE);
									startBundle.putSerializable("downloadData", tempData);
								}
							} else {
								startPresenter = new DownloadContentPresenter(owner.context, null, DownloadAction.DOWNLOAD_START);
								startBundle.putSerializable("downloadData", downloadData);
							}
							
							// The url always comes from the tapped record, even when the stored
							// record is the one sent.
							startBundle.putString("url", downloadData.url);
							startPresenter.sendWithArgs(startBundle);
							// 向适配器发送数据更新通知
							owner.adapter.notifyDataSetChanged();
						} else {
							if(LoginModel.isSessionValid()){
								owner.startDownload(downloadData, position);
							}else{
								Toast.makeText(owner.context, owner.context.getResources().getString(R.string.can_not_download), Toast.LENGTH_SHORT).show();
							}
							// This return keeps the non-direct path away from the pending-queue
							// update below.
							return;
						}
						break;
					default:
						break;
				}
			} else {
				// 已经退出状态，点击列表区域需要登录
				NotificationDispatcher.getInstance(
						(CMActivity) owner.context).loginFromIntent(
						owner.context, null);
			}
			
			// Reached after a pause, a direct restart, an unhandled state or the logged-out login
			// prompt; false from updatePendingEntry means the record was not found in the queue.
			if (!owner.updatePendingEntry(downloadData)) {
				// 把此项加入待处理队列
				owner.pendingEntries.add(downloadData);
			}
		}
	}
}
