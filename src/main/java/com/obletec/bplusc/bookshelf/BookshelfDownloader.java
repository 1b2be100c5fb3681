/*
 * Drives the download of one bookshelf content item and its fascicles through DownloadHelper and
 * DownloadContentController. startContentDownload stores the content, its list position and the
 * callback, then picks one of three DownloadHelper calls. addFascicleFromBundle and pauseDownload
 * read that stored content, so it must run before them. addFascicleFromBundle saves a fascicle and
 * queues a DownloadData in downloadItems; finishDownloads reports to the callback when one is set,
 * hands the queue to DownloadContentController and empties it through reset.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.presenter.model.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookshelfDownloader
{
	Context context;
	private com.obletec.bplusc.database.DatabaseHelper database;
	com.obletec.bplusc.bookshelf.BookshelfCallback callback;
	public com.obletec.bplusc.login.LoginCallback2 loginListener = new BookshelfLoginListener(this);
	// 下载内容
	com.obletec.bplusc.database.model.DownloadData content;

	// 下载列表
	int position;
	int pendingCount;
	/**
	 * Queue of DownloadData entries filled by addFascicleFromBundle and emptied by reset, which
	 * finishDownloads and pauseDownload both call.
	 */
	java.util.List downloadItems;
	/**
	 * Filled only by splitDownloadItems, which creates both lists lazily, so they stay null until
	 * its first call with a non-empty list.
	 */
	java.util.List pendingItems;
	java.util.List completedItems;
	
	long startTime;
	
	Handler handler;
	
	public BookshelfDownloader(Context context)
	{
		handler = new com.obletec.bplusc.bookshelf.BookshelfDownloadHandler(this);
		downloadItems = new ArrayList();
		
		this.context = context;
		database = new com.obletec.bplusc.database.DatabaseHelper(context);
	}
	
	/**
	 * Returns the first record whose fascicleId equals the fascicle's id, or null. Every element
	 * must be a DownloadRecord or the cast fails.
	 */
	private com.obletec.bplusc.reader.DownloadRecord findDownloadItem(com.obletec.bplusc.database.model.FascicleData item, List itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			com.obletec.bplusc.reader.DownloadRecord downloadRecord = (com.obletec.bplusc.reader.DownloadRecord) itemList.get(i);
			if (downloadRecord.fascicleId.equals(item.fascicleId))
				return downloadRecord;
		}
		return null;
	}

	/**
	 * Reads the response under "doc" and the id under "fascicleId". The fascicle is saved to the
	 * database even when content.contentId is null, but only a non-null contentId also queues a
	 * DownloadData for it.
	 */
	void addFascicleFromBundle(int type, Bundle bundle) {
		ResponseData response = (ResponseData) bundle.getSerializable("doc");
		com.obletec.bplusc.presenter.DocumentFascicleConverter converter = new com.obletec.bplusc.presenter.DocumentFascicleConverter(response);
		com.obletec.bplusc.database.model.FascicleData item = converter.convert();
		item.fascicleId = bundle.getString("fascicleId");
		item.contentId = content.contentId;
		database.saveFascicle(item);

		if (content.contentId != null) {
			item.contentId = content.contentId;

			response.getDocument();
			com.obletec.bplusc.database.model.DownloadData data = new com.obletec.bplusc.database.model.DownloadData();
			// Each queued entry starts in the wait state and carries the fascicle just saved; both
			// cover URLs come from the content's single coverUrl.
			data.status = com.obletec.bplusc.httpservice.constant.DownloadState.DOWNLOAD_WAIT.ordinal();
			data.chargeMode = content.chargeMode;
			data.contentId = content.contentId;
			data.bookName = content.bookName;
			data.name = content.name;
			data.bigCoverUrl = content.coverUrl;
			data.smallCoverUrl = content.coverUrl;
			data.contentType = content.contentType;
			data.selected = false;

			data.fascicles.add(item);
			downloadItems.add(data);
		}
	}
	
	private void startDownload(String contentID, String fascicleID, BookshelfCallback cb) {
		if (cb != null) {
			callback = cb;
		}
		DownloadHelper.getInstance().loadFascicleOrder(context, contentID, fascicleID, handler, startTime);
	}

	private void startDownloads(String contentID, List downloadItems) {
		// Stamped once before the loop so every fascicle request in the batch carries the same
		// start time.
		startTime = System.currentTimeMillis();
		for (int i = 0; i < downloadItems.size(); i++) {
			startDownload(contentID, ((com.obletec.bplusc.reader.DownloadRecord) downloadItems.get(i)).fascicleId, null);
		}
	}

	/**
	 * The callback, if set, hears the stored position before any task is queued; each list element
	 * must be a DownloadData.
	 */
	final void finishDownloads(List downloadItems) {
		if (callback != null) {
			callback.onDownloadFinished(position);
		}
		List records = downloadItems;
		for (int i = 0; i < records.size(); i++) {
			com.obletec.bplusc.database.model.DownloadData item = (com.obletec.bplusc.database.model.DownloadData) records.get(i);
			DownloadContentController.getInstance(context).addDownloadTask(item);
		}
		// reset runs after the loop because it clears the downloadItems field; if that field is
		// the list passed in, clearing first would queue nothing.
		reset();
	}

	final void pauseDownload() {
		reset();
		if (callback != null) {
			callback.onDownloadPaused(position);
		}
		// reset above has already run, so the queue is cleared even when no pause is sent.
		// content.fascicles is only checked for size; the pause goes out for the copy reloaded
		// from the database by contentId.
		if (content.fascicles.size() > 0) {
			com.obletec.bplusc.database.model.DownloadData data = database.getDownloadData(content.contentId);
			List result = new ArrayList();
			for (int i = 0; i < data.fascicles.size(); i++) {
				com.obletec.bplusc.database.model.FascicleData item = data.fascicles.get(i);
				// Only fascicles with a usable download URL are kept: of three stored fascicles
				// where one has a null URL and one an empty string, only the third is sent with
				// the pause action.
				if ((item.downloadUrl != null) && (!"".equals(item.downloadUrl))) {
					result.add(item);
				}
			}
			data.fascicles.clear();
			data.fascicles = null;
			data.fascicles = data.fascicleList = result;
			DownloadHelper.getInstance().startPresenterDownload(context, data, DownloadAction.DOWNLOAD_PAUSE);
		}
	}

	// 打开内容目录
	void openFascicleList(List itemList, com.obletec.bplusc.database.model.DownloadData content) {
		Intent intent = new Intent(context, LocalBookShelfFascicleList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fascicleInfos", (Serializable) itemList);
		intent.putExtras(bundle);
		intent.putExtra("CONTENT_ID_TAG", content.contentId);
		intent.putExtra("BOOKNAME_TAG", content.bookName);
		intent.putExtra("CONTENT_TYPE_TAG", content.contentType);
		intent.putExtra("NAME_TAG", content.name);
		intent.putExtra("CHARGEMODE", content.chargeMode);
		// Only a LocalMainActivity context starts the list with request code 16, so that activity
		// receives a result; any other context starts it without one.
		if (context instanceof LocalMainActivity) {
			((LocalMainActivity)context).startActivityForResult(intent, 16);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Splits the given fascicles into completedItems and pendingItems by their matching record.
	 * Example: fascicles A, B, C with records for A (completed) and C (not completed) give
	 * completedItems [A] and pendingItems [C]; B has no record and is dropped.
	 */
	private void splitDownloadItems(List fascicleInfos, List downloadItems) {
		List result = fascicleInfos;
		// Null or empty input returns before the two lists are touched, so they keep the previous
		// split, or stay null if never split.
		if ((result == null) || (result.size() == 0)) {
			return;
		}
		if (pendingItems == null) {
			pendingItems = new ArrayList();
		} else {
			pendingItems.clear();
		}
		if (completedItems == null) {
			completedItems = new ArrayList();
		} else {
			completedItems.clear();
		}
		Iterator iterator = result.iterator();
		while (iterator.hasNext()) {
			com.obletec.bplusc.database.model.FascicleData item = (com.obletec.bplusc.database.model.FascicleData) iterator.next();

			com.obletec.bplusc.reader.DownloadRecord itemState = findDownloadItem(item, downloadItems);
			if (itemState != null) {
				if (itemState.completed) {
					completedItems.add(itemState);
				} else {
					pendingItems.add(itemState);
				}
			}
		}
	}

	private void reset()
	{
		startTime = 0;
		pendingCount = 0;

		downloadItems.clear();
	}

	/**
	 * A null callback keeps the one stored earlier. Only content that has fascicles and a
	 * downloadState other than 0 or 1 is started with this downloader's handler; for example
	 * downloadState 3 takes that branch, while 0 or 1 falls through to the final call with 2.
	 */
	public void startContentDownload(com.obletec.bplusc.database.model.DownloadData content, int position, BookshelfCallback callback) {
		this.content = content;
		this.position = position;
		if (callback != null) {
			this.callback = callback;
		}
		if (this.content.fascicles == null || this.content.fascicles.size() <= 0) {
			DownloadHelper.getInstance().startDownloadWithHandler(context, content, null, 1);
			return;
		}
		if ((content.downloadState != 1) && (content.downloadState != 0)) {
			DownloadHelper.getInstance().startDownloadWithHandler(context, content, handler, 1);
			return;
		}
		DownloadHelper.getInstance().startDownloadWithHandler(context, content, null, 2);
	}
}
