/*
 * Runs HTTP range downloads on one background HandlerThread and appends each response body to a
 * file in the Books folder named by the hash of the request URL. submitRequest turns a
 * downloadContent into a Message tagged with its data id and posts it to that thread; pause and
 * delete requests instead remove a queued message or raise a static flag. downloadFile sends one
 * ranged GET of at most 819200 bytes past the resume point (or the remainder), with retries.
 * handleResponse then streams that response to disk, checks the pause flags on every chunk,
 * reports progress through the ICallBack and reposts the request until the file is complete. Both
 * methods share instance fields (downloadData, requestUrl, downloadType, totalLength,
 * downloadedBytes), so downloadFile must run before handleResponse for the same request.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.beldetix.client.httpservice.aidl.ICallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpDownloadQueue {
	/**
	 * Field initializers run before the constructor body, so this callback already exists when
	 * initHandlerThread hands it to the Handler.
	 */
	Handler.Callback messageCallback = new DownloadTaskMessageCallback(this);

	private Looper downloadLooper;

	private Handler downloadHandler;

	private HandlerThread downloadThread;

	private HttpConnection httpClient;

	DownloadData downloadData;

	String requestUrl;

	DownloadAction downloadType;

	/**
	 * URLs of queued or running requests: submitRequest adds them, while pause, failure, finish
	 * and pending-flag handling remove them, and a non-empty list makes a new plugin request
	 * report DOWNLOAD_WAIT.
	 */
	private List downloadingUrls;

	downloadContent downloadRequest;

	ICallBack callBack;

	String fileExtension;

	/**
	 * Static and volatile so that a flag set by submitRequest is seen by the per-chunk check in
	 * handleResponse; shouldPause reads it but does not clear it.
	 */
	static volatile boolean allPaused = false;
	
	static volatile boolean globalPaused = false;
	
	/**
	 * Raised by plugin pause and plugin delete requests when no queued message could be removed;
	 * consumePendingFlag reads and clears it once per chunk.
	 */
	static volatile boolean pendingPluginAction = false;

	/**
	 * Resume offset of the current fascicle: loaded by findNextUnfinishedUrl, advanced after each
	 * written chunk and reset to 0 by startNextDownload.
	 */
	private long downloadedBytes;

	// totalLength记录下载文件总大小，用于计算下载进度和文件续传。
	long totalLength = 0;

	/**
	 * Private so instances come only from getInstance; each instance owns one HTTP connection and
	 * one download thread.
	 */
	private HttpDownloadQueue() {
		// 获取一个独立于UIThread的HandlerThread，所有的下载请求在这里执行。
		this.httpClient = HttpConnectionFactory.create(0, HttpStorageUtils.getContext());
		initHandlerThread();
		downloadingUrls = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * Rounds half-up to two decimals through BigDecimal, e.g. 3.14159 becomes 3.14; an infinite
	 * input returns 0.0.
	 */
	private double roundToTwoDecimals(double source) {
		if (source == Double.NaN || Double.isInfinite(source)) {
			return 0.0;
		}

		BigDecimal bigDecimalValue = new BigDecimal(source);
		bigDecimalValue = bigDecimalValue.setScale(2, BigDecimal.ROUND_HALF_UP);

		return bigDecimalValue.doubleValue();
	}

	private static HttpDownloadQueue instance = null;

	/**
	 * Creates the queue, and with it the download thread, on the first call and returns that same
	 * object afterwards.
	 */
	public static HttpDownloadQueue getInstance() {
		if (instance == null) {
			instance = new HttpDownloadQueue();
		}
		return instance;
	}

	// 更新下载状态
	private void updateDownloadStatus(DownloadState state) {
		// Stores the state as its enum ordinal; pause, fail and finish also drop the URL from
		// downloadingUrls, and finish stamps finishTime and sets downloadedSize to totalLength.
		switch (state) {
			case DOWNLOAD_STARTING:
				downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
				break;
			case DOWNLOAD_PAUSE:
				downloadData.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
				removeDownloadingUrl(downloadData.url);
				break;
			case DOWNLOAD_FAIL:
				downloadData.state = DownloadState.DOWNLOAD_FAIL.ordinal();
				removeDownloadingUrl(downloadData.url);
				break;
			case DOWNLOAD_FINISH:
				downloadData.state = DownloadState.DOWNLOAD_FINISH.ordinal();
				downloadData.finishTime = System.currentTimeMillis();
				downloadData.downloadedSize = (int) totalLength;
				removeDownloadingUrl(downloadData.url);
				break;
			default:
				break;
		}
		// Runs for every state, including those the switch ignores, so downloadRequest always
		// carries the current downloadData.
		downloadRequest.setDownloadData(downloadData);
	}

	/**
	 * Puts the request under the key "download" in a Bundle and passes it to callBack.onResult
	 * with code "0"; with no callBack set it does nothing.
	 */
	void notifyCallBack(NativeRequest request) {
		Message message = new Message();
		Bundle msgBundle = new Bundle();
		msgBundle.putSerializable("download", request);
		message.setData(msgBundle);
		if (callBack != null) {
			callBack.onResult("0", null, msgBundle);
		}
	}

	/**
	 * Copies state, downloaded size, speed and file path from downloadData onto every fascicle
	 * record whose url matches, so duplicate entries all update; a null or empty url changes
	 * nothing.
	 */
	private void updateRecordByUrl(String url) {
		if (url == null || "".equals(url)) {
			return;
		}
		List recordList = downloadData.fascicleList;
		Iterator iterator = recordList.iterator();
		while (iterator.hasNext()) {
			FascicleData record = (FascicleData) iterator.next();
			if (url.equals(record.url)) {
				record.state = downloadData.state;
				record.downloadedSize = downloadData.downloadedSize;
				record.speed = downloadData.speed;
				record.filePath = downloadData.filePath;
			}
		}
		downloadData.fascicles = downloadData.fascicleList = recordList;
	}

	/**
	 * 创建下载用的HandlerThread及其Handler。
	 */
	private void initHandlerThread() {
		this.downloadThread = new HandlerThread("DOWNLOAD_THREAD");
		// start must come before getLooper, which waits until the new thread has prepared its
		// looper; the Handler is bound to that looper, so every posted message runs on
		// DOWNLOAD_THREAD through messageCallback.
		downloadThread.start();
		this.downloadLooper = downloadThread.getLooper();
		this.downloadHandler = new Handler(downloadLooper, messageCallback);
	}

	/**
	 * 判断是否需要暂停下载，并将当前url移出下载列表。
	 */
	private boolean shouldPause(String url) {
		// Either static flag forces a pause; neither is cleared here, so while one stays set every
		// chunk pauses.
		boolean isNeedPause = globalPaused;

		if (allPaused) {
			isNeedPause = true;
		}

		// Called for every chunk. The current url leaves downloadingUrls only when a pause is
		// needed.
		if (isNeedPause) {
			removeDownloadingUrl(downloadData.url);
		}

		return isNeedPause;
	}

	/**
	 * 返回没有下载完成的第一章节url
	 */
	private String findNextUnfinishedUrl() {
		// Scans in list order and stops at the first record not in DOWNLOAD_FINISH, loading its
		// total size into totalLength and its downloaded size into downloadedBytes; when all
		// records are finished it returns null and leaves both fields unchanged.
		String nextUrl = null;
		List recordList = downloadData.fascicleList;
		Iterator iterator = recordList.iterator();
		while (iterator.hasNext()) {
			FascicleData record = (FascicleData) iterator.next();
			if (record.state != DownloadState.DOWNLOAD_FINISH.ordinal()) {
				nextUrl = record.url;
				if (record.totalSize != null) {
					// totalSize is a String; Long.valueOf throws NumberFormatException if it is
					// not numeric.
					totalLength = Long.valueOf(record.totalSize);
				}

				downloadedBytes = record.downloadedSize;

				break;
			}
		}
		return nextUrl;
	}

	/**
	 * Removing first keeps one entry per URL and moves it to the end, e.g. [a, b] plus a gives [b,
	 * a].
	 */
	private void addDownloadingUrl(String url) {
		if (downloadingUrls.contains(url)) {
			downloadingUrls.remove(url);
		}
		downloadingUrls.add(url);
	}

	/**
	 * The log line is written only when an entry was actually removed.
	 */
	private void removeDownloadingUrl(String url) {
		if (downloadingUrls.contains(url)) {
			if (downloadingUrls.remove(url)) {
				AppLogger.error("devlog3", "remove downloadingUrl from downLoadList when download finished");
			}
		}
	}

	/**
	 * Sends one ranged GET for requestUrl and returns the result of httpClient.request. It returns
	 * false after three failed attempts or when the local file is already complete. The response
	 * body is read later by handleResponse.
	 */
	final boolean downloadFile() {
		synchronized (this) {
			// The resume point is the length of the local file found by hash, or 0 when there is
			// none; handleResponse reads downloadedSize as its start offset outside fascicle mode.
			long startPos = 0L;
			File localFile = findLocalFile();
			if (localFile == null) {
				downloadData.downloadedSize = (int) startPos;
			} else {
				startPos = localFile.length();
				downloadData.downloadedSize = (int) startPos;
				// A non-empty file whose length equals totalLength counts as done without any
				// request; because totalLength must already be known, an unknown size of 0 never
				// matches.
				if (startPos > 0 && startPos == totalLength) {
					downloadData.filePath = StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/" + localFile.getName();
					updateDownloadStatus(DownloadState.DOWNLOAD_FINISH);
					return false;
				}
			}

			// 25 * 32 * 1024 is 819200, and HTTP byte ranges include both ends, so with startPos 0
			// the header "bytes=0-819200" asks for 819201 bytes. With totalLength 1000000 and
			// startPos 500000, the remaining 500000 is below the cap, so "bytes=500000-" asks for
			// the rest. An unknown size (0) always uses the capped form.
			Map headers = new HashMap();

			// 按已下载长度设置Range，每次最多请求819200字节
			if (totalLength == 0 || totalLength - startPos >= 25 * 32 * 1024) {
				headers.put("Range", "bytes=" + startPos + "-" + (startPos + 25 * 32 * 1024));
			} else {
				headers.put("Range", "bytes=" + startPos + "-");
			}

			httpClient.setConnectTimeout(30000);
			httpClient.setReadTimeout(30000);

			// 设置本次请求的请求头
			httpClient.setRequestHeaders(headers);

			// 如果下载过程中出现网络错误，重试3次
			boolean retry = false;
			boolean result = false;
			// A successful request breaks straight out of the loop; each caught exception retries
			// after a 4-second sleep, and only the third failure reports an error and marks the
			// download DOWNLOAD_FAIL.
			for (int attempt = 1; attempt <= 3; attempt++) {
				try {
					retry = false;
					result = httpClient.request(requestUrl, HttpMethod.HTTP_GET, true);
					break;
				} catch (SocketTimeoutException e) {
					retry = true;
					result = false;
					e.printStackTrace();
					if (3 == attempt) { // 第三次出错时采集并上报错误
						String errorCode = ModuleCodes.moduleCode03
								+ (ModuleCodes.errorBase3 + 7003);
						TrackLogger.getInstance().error(
								HttpStorageUtils.getContext(),
								new ErrorInfo("Service", errorCode, null),
								null, e);
					}
				} catch (ConnectTimeoutException e) {
					retry = true;
					result = false;
					e.printStackTrace();
					if (3 == attempt) { // 第三次出错时采集并上报错误
						String errorCode = ModuleCodes.moduleCode03
								+ (ModuleCodes.errorBase3 + 7004);
						TrackLogger.getInstance().error(
								HttpStorageUtils.getContext(),
								new ErrorInfo("Service", errorCode, null),
								null, e);
					}
				} catch (IOException e) {
					// SocketTimeoutException and ConnectTimeoutException are both IOExceptions, so
					// they must be caught above this clause to get their own offsets 7003 and
					// 7004; every other I/O error lands here as 7005.
					retry = true;
					result = false;
					e.printStackTrace();
					if (3 == attempt) { // 第三次出错时采集并上报错误
						String errorCode = ModuleCodes.moduleCode03
								+ (ModuleCodes.errorBase3 + 7005);
						TrackLogger.getInstance().error(
								HttpStorageUtils.getContext(),
								new ErrorInfo("Service", errorCode, null),
								null, e);
					}
				}
				if (retry) {
					if (attempt == 3) {
						// 当重试3次且都失败后，状态设为下载出错
						updateDownloadStatus(DownloadState.DOWNLOAD_FAIL);
					} else {
						// 未到第3次，休眠4秒后重试
						try {
							Thread.sleep(4 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					break;
				}
			}

			return result;
		}
	}

	/**
	 * 根据url的hash值，查找对应本地与之对应的文件。
	 */
	private File findLocalFile() {
		File localFile = null;
		// Matches by substring, so any file whose name contains the hash counts, including the
		// hash-plus-extension name written by handleResponse; listFiles has no defined order, so
		// with several matches whichever comes first wins, and a missing Books folder is created
		// and null returned.
		final String hashedFileName = HttpStorageUtils.hashOf(requestUrl);
		if (hashedFileName != null) {
			File booksDir = new File(StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/");
			if (booksDir.exists()) {
				File[] files = booksDir.listFiles();
				for (File candidate : files) {
					String localFileName = candidate.getName();
					if (localFileName.contains(hashedFileName)) {
						localFile = candidate;
						break;
					}
				}
			} else {
				booksDir.mkdirs();
			}
		}
		return localFile;
	}

	/**
	 * Reads the response of the preceding downloadFile call and appends its body to the local
	 * file. It then reposts the request for the next range, hands over to startNextDownload, or
	 * stops on a pause, delete or error.
	 */
	final boolean handleResponse() {
		boolean success = true;
		String result = httpClient.getResponseHeader("Content-Range");
		if (result == null || "".equals(result)) {
			// 服务器未返回Content-Range，直接退出
			downloadData.state = 1;
			return false;
		}

		// The total is whatever follows the slash, e.g. "bytes 0-819200/1000000" gives 1000000; a
		// non-numeric total throws NumberFormatException.
		totalLength = Long.parseLong(result.substring(result.indexOf("/") + 1));
		long currentPos = 0;
		if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
			// In fascicle mode the start point is downloadedBytes, loaded by
			// findNextUnfinishedUrl and advanced per chunk. Otherwise it comes from the local file length set in
			// downloadFile.
			currentPos = downloadedBytes;
		} else {
			currentPos = downloadData.downloadedSize;
		}
		if (currentPos == totalLength) {
			downloadData.totalSize = String.valueOf(totalLength);
			updateDownloadStatus(DownloadState.DOWNLOAD_FINISH);
			notifyCallBack(downloadRequest);

			return true;
		}

		InputStream is = httpClient.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		result = httpClient.getResponseHeader("Content-disposition");
		String hashedFileName = HttpStorageUtils.hashOf(requestUrl);

		hashedFileName = hashedFileName + "." + fileExtension;
		FileOutputStream fos = null;

		File booksDir = new File(StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/");
		if (!booksDir.exists()) {
			booksDir.mkdirs();
		}

		File localFile = new File(StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/" + hashedFileName);

		try {
			// Append mode writes after the bytes already on disk, which is why downloadFile uses
			// the file length as the range start; if opening fails, fos stays null and the next
			// block gives up with state 1.
			fos = new FileOutputStream(localFile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		long stopWatch = 0;
		long timeElapsed = 0;
		try {
			if (fos == null) { // 文件无法打开时fos为null
				downloadData.state = 1;
				downloadRequest.setDownloadData(downloadData);
				bis.close();
				is.close();
				return true;
			}
			byte[] data = new byte[8192];

			int byteCount = 0;
			stopWatch = System.currentTimeMillis();
			long bytesDownloadedBySecond = 0;
			for (; (byteCount = bis.read(data, 0, 8192)) != -1;) {
				// A pause discards the chunk just read, so the file length stays a correct resume
				// point.
				boolean isNeedPause = shouldPause(requestUrl);

				if (isNeedPause) {
					downloadData.state = 1;
					downloadRequest.setDownloadData(downloadData);
					fos.close();
					bis.close();
					is.close();
					return true;
				}

				// The flag is raised by both plugin pause and plugin delete requests in
				// submitRequest; either way this branch switches the request to
				// DOWNLOAD_PLUGIN_DELETE, drops its URL and stops.
				if (consumePendingFlag()) {
					downloadData.state = 1;
					downloadData.filePath = StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/"
							+ hashedFileName;
					downloadRequest.setDownloadType(DownloadAction.DOWNLOAD_PLUGIN_DELETE);
					downloadType = DownloadAction.DOWNLOAD_PLUGIN_DELETE;
					downloadRequest.setDownloadData(downloadData);
					removeDownloadingUrl(downloadData.url);
					AppLogger.error("devlog_8","~~~~~~~~delete url and close stream ,starting...........");
					fos.close();
					bis.close();
					is.close();
					AppLogger.error("devlog_8","~~~~~~~~close stream,end!");
					return true;
				}
				fos.write(data, 0, byteCount);
				// 计算下载速率
				currentPos = currentPos + byteCount;
				bytesDownloadedBySecond += byteCount;
				timeElapsed = System.currentTimeMillis() - stopWatch;
				double downloadSpeedBySecond = 0;
				// Bytes per millisecond since the last report, e.g. 102400 bytes in 1000 ms gives
				// 102.4; if no millisecond has passed, the division gives Infinity, which
				// roundToTwoDecimals turns into 0.0.
				downloadSpeedBySecond = (double) bytesDownloadedBySecond / (double) timeElapsed;
				if (downloadSpeedBySecond > 0) {
					downloadSpeedBySecond = roundToTwoDecimals(downloadSpeedBySecond);
				}

				downloadData.speed = String.valueOf(downloadSpeedBySecond);

				downloadData.totalSize = String.valueOf(totalLength);
				downloadData.filePath = StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/"
						+ hashedFileName;
				downloadData.downloadedSize = (int) currentPos;
				// In fascicle mode the offset and the matching fascicle record advance with every
				// chunk, not only at reports.
				if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
					downloadedBytes = currentPos;
					updateRecordByUrl(requestUrl);
				}
				updateDownloadStatus(DownloadState.DOWNLOAD_STARTING);
				downloadRequest.setDownloadData(downloadData);

				// 每下载超过100KB数据，通知一次下载状态
				if (bytesDownloadedBySecond > 100 * 1024) {
					// More than 102400 bytes since the last report triggers one; with full
					// 8192-byte reads that happens after the 13th chunk (106496 bytes).
					if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
						updateRecordByUrl(requestUrl);
					}
					downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
					downloadRequest.setDownloadData(downloadData);
					// Fascicle mode reports objects made by clone() instead of the live ones this
					// loop keeps changing.
					if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
						downloadContent requestCopy = null;
						DownloadData dataCopy = null;
						try {
							requestCopy = (downloadContent) downloadRequest.clone();
							dataCopy = (DownloadData) downloadData.clone();
						} catch (CloneNotSupportedException e1) {
							e1.printStackTrace();
						}
						requestCopy.setDownloadData(dataCopy);
						notifyCallBack(requestCopy);
					} else {
						notifyCallBack(downloadRequest);
					}
					// Resetting the counter and stopwatch makes each speed reading cover only the
					// window since the previous report.
					bytesDownloadedBySecond = 0;
					stopWatch = System.currentTimeMillis();
					timeElapsed = 0;
				}

			}
		} catch (FileNotFoundException e) {
			updateDownloadStatus(DownloadState.DOWNLOAD_FAIL);
			e.printStackTrace();
			success = false;
			return success;
		} catch (IOException e) {
			updateDownloadStatus(DownloadState.DOWNLOAD_FAIL);
			// A read error still marks DOWNLOAD_FAIL; delete and pause requests then return true
			// and all other types false, and every type logs error offset 7005.
			switch (downloadType) {
				case DOWNLOAD_DELETE:
				case DOWNLOAD_PAUSE:
					success = true;
					break;
				default:
					success = false;
					break;
			}
			String errorCode = ModuleCodes.moduleCode03 + (ModuleCodes.errorBase3 + 7005);
			TrackLogger.getInstance().error(HttpStorageUtils.getContext(), new ErrorInfo("Service", errorCode, null),
					null,
					e);
			e.printStackTrace();
			return success;
		} finally {
			// Also runs after the early returns above, which already closed these streams; closing
			// an already closed stream has no effect.
			try {
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				String errorCode = ModuleCodes.moduleCode03 + (ModuleCodes.errorBase3 + 7005);
				TrackLogger.getInstance().error(HttpStorageUtils.getContext(), new ErrorInfo("Service", errorCode, null),
						null,
						e);
				e.printStackTrace();
			}
		}
		if (currentPos < totalLength) { // 下载发生不完全的情况
			if (this.downloadData.state != DownloadState.DOWNLOAD_STARTING.ordinal()) {
				this.downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
			}

			// The range ended before the file end, so the same request is posted at the front of
			// the queue with callBack as its obj, letting the next range start before other queued
			// requests; its what stays 0 rather than the data id. When currentPos equals
			// totalLength, startNextDownload runs instead.
			Message message = new Message();
			Bundle msgBundle = new Bundle();
			msgBundle.putSerializable("download", downloadRequest);
			message.setData(msgBundle);
			message.obj = callBack;
			downloadHandler.sendMessageAtFrontOfQueue(message);
		} else if (currentPos == totalLength) { // 下载完全完成
			if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
			}

			// 查询下一个可下载的url
			startNextDownload();
		}
		return success;
	}

	private boolean startNextDownload() {
		// 查询下一个可下载的url
		updateDownloadStatus(DownloadState.DOWNLOAD_FINISH);
		// Marks the finished download (downloadedSize becomes totalLength and the URL leaves
		// downloadingUrls) and returns true only when another fascicle was queued.
		boolean success = true;
		if (downloadType == DownloadAction.DOWNLOAD_START_FASCICLE) {
			// Reset first so the offset does not carry over when no unfinished fascicle remains;
			// findNextUnfinishedUrl overwrites it when it finds one.
			downloadedBytes = 0;
			updateRecordByUrl(requestUrl);
			String nextUrl = findNextUnfinishedUrl();
			downloadContent requestCopy = null;
			DownloadData dataCopy = null;
			try {
				requestCopy = (downloadContent) downloadRequest.clone();
				dataCopy = (DownloadData) downloadData.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
			requestCopy.setDownloadData(dataCopy);
			// The next part goes out as a cloned request at the front of the queue, in state
			// DOWNLOAD_STARTING, with no callback in obj and what left at 0.
			if (nextUrl != null) {
				dataCopy.state = DownloadState.DOWNLOAD_STARTING.ordinal();
				Message msg = new Message();
				Bundle msgBundle = new Bundle();
				msgBundle.putSerializable("download", requestCopy);
				msg.setData(msgBundle);
				downloadHandler.sendMessageAtFrontOfQueue(msg);
				downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
			} else {
				success = false;
			}
		} else {
			// Outside fascicle mode the size is forgotten, so the next downloadFile starts with
			// the capped range.
			totalLength = 0;
			success = false;
		}
		return success;
	}
	
	/**
	 * Read-and-clear: returns true once per setting of pendingPluginAction, then false until it is
	 * set again.
	 */
	final boolean consumePendingFlag() {
		boolean flag = false;
		if(pendingPluginAction) {
			flag =true;
			 pendingPluginAction = false;
		}
		
		return flag;
	}

	private void sendAllPauseMessage() {

		// Posts an empty message with what 999999 to the download thread; it does not set
		// allPaused itself.
		downloadHandler.sendEmptyMessage(999999);
	}
	
	// 执行下载请求，暂停、删除、全部暂停及版本更新请求在此直接处理
	public boolean submitRequest(NativeRequest request, ICallBack callback) {
		// Pause, delete and all-pause are handled here and return before anything is queued. Every
		// other type is queued with the request in its Bundle, its data id as what and the
		// callback as obj. Pause returns true only when it acted; delete, all-pause and
		// DOWNLOAD_UPDATE return true, other queued requests false.
		boolean result = false;
		// These locals shadow the fields of the same name; this method leaves the fields
		// untouched.
		downloadContent downloadRequest = null;
		if (request instanceof downloadContent) {
			downloadRequest = (downloadContent) request;
		}
		Message message = null;
		DownloadAction type = null;
		if (downloadRequest != null) {

			type = downloadRequest.getRequestMsgType();
			String downloadURL = downloadRequest.getRequestURL();
			DownloadData downloadData = downloadRequest.getDownloadData();
			// 判断消息是否存在的标志位
			boolean isExist = false;
			if (downloadData != null) {
				// hasMessages looks for a queued message whose what equals the id, which is how
				// queued requests are tagged below.
				isExist = downloadHandler.hasMessages(downloadData.id);
			}

			switch (type) {
				case DOWNLOAD_PLUGIN:
					downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
					// Any URL already in downloadingUrls turns the new request into DOWNLOAD_WAIT
					// and reports that at once; it is queued either way.
					if (downloadingUrls.size() > 0) {
						// 已有下载在进行，状态设为等待
						downloadData.state = DownloadState.DOWNLOAD_WAIT.ordinal();
						downloadRequest.setDownloadData(downloadData);
						notifyCallBack(downloadRequest);
					}

					break;
				case DOWNLOAD_PLUGIN_PAUSE:
					
					AppLogger.error("devlog_2","httpDownloadQueue downloadHttpContent method ,pause case");
					AppLogger.error("devlog_2","downloadurl is "+downloadURL);
					
					AppLogger.error("devlog_2","DownloadData URL is "+downloadData.url);
					// Acts only when checkNetwork returns false and canPause returns true;
					// otherwise it returns false and changes nothing.
					if (!NetworkManager.getInstance(HttpStorageUtils.getContext()).checkNetwork(HttpStorageUtils.getContext())
							&& NetworkManager.getInstance(HttpStorageUtils.getContext()).canPause()) {

						downloadData.state = DownloadState.DOWNLOAD_PAUSE.ordinal();

						// 如果消息仍在队列中则移除；否则置标识让正在执行的下载停止
						if (isExist) {
							// 当消息存在的时候移除该消息

							downloadHandler.removeMessages(downloadData.id);
							result = true;
						} else {

							// 标识供handleResponse方法检查
							pendingPluginAction = true;
							// With no queued message to remove, the flag makes a running
							// handleResponse stop at its next chunk, and an empty message with
							// what 777777 is posted.
							downloadHandler.sendEmptyMessage(777777);
							result = true;
						}
					}
					return result;
				case DOWNLOAD_PLUGIN_DELETE:
										
					if (isExist) {
						// 当消息存在的时候移除该消息
						downloadHandler.removeMessages(downloadData.id);
						AppLogger.error("devlog_9", "_plugin_data ID is " + downloadData.id + " isExist " + isExist);
						result = true;
					} else {
						AppLogger.error("devlog_9", "_plugin_data ID is " + downloadData.id + " isExist " + isExist);
						// 标识供handleResponse方法检查
						pendingPluginAction = true;
						// Same as pause: the flag plus an empty message, here with what 888888.
						downloadHandler.sendEmptyMessage(888888);
						result = true;
					}
					return result;

				case DOWNLOAD_PLUGIN_ALL_PAUSE:
										
					// 标识供handleResponse方法检查
					allPaused = true;
					// allPaused makes shouldPause stop the current download at its next chunk.
					sendAllPauseMessage();
					result = true;
					return result;
				case DOWNLOAD_UPDATE:
					// 版本更新升级
					String hashedFileName = HttpStorageUtils.hashOf(downloadData.url);
					// 删除之前保存的同名apk
					hashedFileName = hashedFileName + ".apk";
					// An existing file named by the URL hash plus ".apk" in getBooksDir is deleted
					// before the update is queued.
					File file = new File(StorageUtils.getBooksDir() + "/" + hashedFileName);
					if (file.exists()) {
						file.delete();
					}

					downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
					result = true;
					// Also posts the 999999 message, though allPaused stays as it was.
					sendAllPauseMessage();
					break;
				default:
					break;
			}
			downloadRequest.setDownloadData(downloadData);
			addDownloadingUrl(downloadData.url); // 添加到downLoadList
			message = new Message();
			Bundle msgBundle = new Bundle();
			msgBundle.putSerializable("download", downloadRequest);
			message.setData(msgBundle);
			// Tagging with the data id is what lets later pause and delete requests find this
			// message with hasMessages and removeMessages.
			message.what = downloadRequest.getDownloadData().id;
			message.obj = callback;
		}
		// DOWNLOAD_UPDATE请求添加到下载队列首位
		if (type == DownloadAction.DOWNLOAD_UPDATE) {
			// Updates jump ahead of every queued download; all other types go to the back.
			downloadHandler.sendMessageAtFrontOfQueue(message);
		} else {
			downloadHandler.sendMessage(message);
		}

		return result;
	}
}
