/*
 * Runs an unbound service that takes serialized download requests from start intents, posts them
 * to a background thread and reports download results through an ack presenter. onCreate starts
 * two handler threads: the first gives ack presenters their handler, and the second, at maximum
 * priority, receives each start request. It also registers a receiver for ack broadcasts and
 * builds the chapter-info presenter; onDestroy quits both loopers. reportDownloadStatus turns an
 * action and state into an event code and a result report. syncCurrentContent copies downloadTask
 * into currentContent and asks for its chapter info, which fetchChapter parses into a description
 * saved to the database.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.presenter.DownloadContentAckPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.logging.AppLogger;

import java.io.Serializable;
import java.util.List;

/**
 * 离线下载服务，该服务接收下载事件，负责下载结果通知等处理事务。
 * 
 */
public class DownloadContentService extends Service {
	private final String tag = "DownloadContentService";

	/**
	 * Built in onCreate, so syncCurrentContent only works after onCreate has run.
	 */
	private ChapterInfoPresenter requestPresenter;
	private HandlerThread workerThread;
	private Looper workerLooper;
	private Handler presenterHandler = new ChapterInfoHandler(this);
	Handler workerHandler; // 请求线程的handler
	
	
	/**
	 * Overwritten by every fetchChapter call, and null when the parser gives nothing back.
	 */
	protected com.obletec.bplusc.presenter.model.ChapterInfo2 chapterResponse = null;
	/**
	 * Set to a clone of downloadTask by syncCurrentContent; fetchChapter replaces it with the
	 * database row found by its ids.
	 */
	com.obletec.bplusc.database.model.DownloadData currentContent;
	DatabaseHelper dbHelper;
	
	private BroadcastReceiver ackReceiver = new OfflineDownloadReceiver(this); // 下载反馈广播接收器
	
	Handler downloadHandler; // 下载消息的handler
	/**
	 * Overwritten by each start command; the value is also copied into the posted message.
	 */
	Serializable downloadRequest; // 下载数据

	com.obletec.bplusc.bookfile.callback.ResponseCallback callback = new EmptyDownloadListener(this);
	/**
	 * Handles the messages posted to workerHandler, on the thread built in initWorkerThread.
	 */
	Handler.Callback workerMessageCallback = new DownloadServiceCallback(this);

	/** The plug-in downloads' asking callbacks by request id: a plug-in's screen hears its download's progress. */
	static final java.util.Map<Integer, com.beldetix.client.httpservice.aidl.ICallBack> callbacks =
			new java.util.concurrent.ConcurrentHashMap<Integer, com.beldetix.client.httpservice.aidl.ICallBack>();
	/**
	 * Handles the messages posted to downloadHandler, including each start request from
	 * onStartCommand.
	 */
	Handler.Callback workerCallback = new DownloadMessageCallback(this);
	/**
	 * Must be set before reportDownloadStatus is called, since its fields are read without null
	 * checks. Fascicle downloads also need a non-empty fascicleList.
	 */
	com.obletec.bplusc.database.model.DownloadData downloadTask = null;
		
	/**
	 * 根据下载动作和状态上报下载结果，返回事件码
	 */
	int reportDownloadStatus(DownloadAction action, DownloadState status)
	{
		// Stays 99 when the action is DOWNLOAD_UPDATE.
		int eventCode = 99;
		
		// For other actions the state decides: finish sends "0","0" with no error code and gives
		// 1, fail sends "1","99" with error code "2" and gives 2, and any other state only logs
		// and gives 3.
		if (action != DownloadAction.DOWNLOAD_UPDATE) {
			if (status == DownloadState.DOWNLOAD_FINISH) {
				// The fascicle id is reported only for fascicle downloads whose first fascicle has
				// one; every other case reports null.
				if ((action == DownloadAction.DOWNLOAD_START_FASCICLE)
						&& (downloadTask.fascicleList.get(0).fascicleId != null))
				{
					this.reportDownloadResult("0", "0", downloadTask.downloadSize, null, downloadTask.downloadTime, downloadTask.transactionId,
							downloadTask.contentId, downloadTask.chapterId,
							downloadTask.fascicleList.get(0).fascicleId);
				}
				else
				{
					this.reportDownloadResult("0", "0", downloadTask.downloadSize, null, downloadTask.downloadTime, downloadTask.transactionId,
							downloadTask.contentId, downloadTask.chapterId, null);
				}
				eventCode = 1;
			}
			else if (status == DownloadState.DOWNLOAD_FAIL)
			{
				if ((action == DownloadAction.DOWNLOAD_START_FASCICLE)
						&& (downloadTask.fascicleList.get(0).fascicleId != null))
				{
					this.reportDownloadResult("1", "99", downloadTask.downloadSize, "2", downloadTask.downloadTime, downloadTask.transactionId,
							downloadTask.contentId, downloadTask.chapterId,
							downloadTask.fascicleList.get(0).fascicleId);
				}
				else
				{
					this.reportDownloadResult("1", "99", downloadTask.downloadSize, "2", downloadTask.downloadTime, downloadTask.transactionId,
							downloadTask.contentId, downloadTask.chapterId, null);
				}
				eventCode = 2;
			}
			else
			{
				AppLogger.error("devuser", "DownloadContentAck Others...");
				eventCode = 3;
			}
		}
		else if ((action == DownloadAction.DOWNLOAD_DELETE)
				|| (action == DownloadAction.DOWNLOAD_DELETE))
		{
			// 放弃下载
			this.reportDownloadResult("1", "1", downloadTask.downloadSize, "99", downloadTask.downloadTime, downloadTask.transactionId,
					downloadTask.contentId, downloadTask.chapterId,
					(downloadTask.fascicleList.get(0).fascicleId != null)
							? downloadTask.fascicleList.get(0).fascicleId : null);
			eventCode = 4;
		}
		return eventCode;
	}
	
	
	/**
	 * Returns the first fascicle's URL (where it is fetched from), or null when the list is null or empty.
	 */
	String getFirstFascicleUrl(com.obletec.bplusc.database.model.DownloadData data)
	{
		List<com.obletec.bplusc.database.model.FascicleData> fascicles = data.fascicleList;
		if (fascicles != null && fascicles.size() > 0)
			return fascicles.get(0).url;
		else
			return null;
	}
	
	/**
	 * 初始化工作线程
	 */
	private void initWorkerThread() {
		// The thread is started before its looper is fetched; getLooper waits until the thread's
		// looper exists.
		workerThread = new HandlerThread("DownloadService");
		workerThread.start();
		workerLooper = workerThread.getLooper();
		workerHandler = new Handler(workerLooper, workerMessageCallback);
	}
	
	
	/**
	 * 发送状态广播
	 * @param b 数据包
	 * @param action 下载动作
	 */
	void sendStatusBroadcast(Bundle b, DownloadAction action) {
		Intent status = null;
		
		// action must not be null, because switching on a null enum throws NullPointerException.
		switch(action) {
		// Each plugin action shares one broadcast action. The default case uses the same action as
		// fascicle downloads.
		case DOWNLOAD_UPDATE:
			status = new Intent("CLIENT_UPDATE_BROADCASTcom.beldetix.client");
			break;
		case DOWNLOAD_START_FASCICLE:
			status = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.beldetix.client");
			break;
		case DOWNLOAD_PLUGIN:
		case DOWNLOAD_PLUGIN_ALL_PAUSE:
		case DOWNLOAD_PLUGIN_DELETE:
		case DOWNLOAD_PLUGIN_PAUSE:
			status = new Intent("CLIENT_DOWNLOAD_PLUGINcom.beldetix.client");
			break;
		case DOWNLOAD_START_NEWSPAPER:
			status = new Intent("CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.beldetix.client");
			break;
		default:
			status = new Intent("CLIENT_DOWNLOAD_BROADCASTcom.beldetix.client");
			break;
		}

		// With a null bundle nothing is broadcast, although an intent was chosen.
		if (b != null) {
			status.putExtras(b);
			sendBroadcast(status);
		}
	}

	final void reportDownloadResult(String successful, String normal, long downloadSize,
			String errorCode, long costTime, String transactionId, 
			String contentId, String chapterId, String fascicleId) 
	{
		// The chapter id becomes "-1" unless the content type starts with "2". For example, type
		// "1" sends "-1" while type "20" keeps the id. Without a task or a content type, the given
		// id is kept.
		if ((downloadTask != null) && (downloadTask.contentType != null) && !downloadTask.contentType.startsWith("2"))
			chapterId = "-1";
		Bundle b = new Bundle();
		b.putString("isSuccessful", successful);
		b.putString("isNormal", normal);
		// Size and time are cast to int, so values above Integer.MAX_VALUE wrap around.
		b.putInt("size", (int) downloadSize);
		b.putString("errorCode", errorCode);
		b.putInt("time", (int) costTime);
		b.putString("transactionId", transactionId);
		b.putString("contentId", contentId);
		b.putString("chapterId", chapterId);
		b.putString("fascicleId", fascicleId);
		AppLogger.error("devuser", "isSuccessful = " + successful
				+ " isNormal = " + normal
				+ " size = " + downloadSize
				+ " errorCode = " + errorCode
				+ " time = " + costTime
				+ " transactionId = " + transactionId
				+ " contentId = " + contentId
				+ " chapterId = " + chapterId
				+ " fascicleId =" + fascicleId);
		// Each report builds a new ack presenter and gives it workerHandler.
		DownloadContentAckPresenter ackPresenter = new DownloadContentAckPresenter(this,workerHandler);
		ackPresenter.sendWithArgs(b);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is used only through start
		// commands.
		return null;
	}

	@Override
	public void onCreate() {
		// Runs first so that workerHandler exists before any message can be handled.
		initWorkerThread();
		dbHelper = new DatabaseHelper(this);

		// 注册反馈消息接收器
		IntentFilter filter = new IntentFilter("OFFLINE_DOWNLOAD_BROADCASTcom.beldetix.client");
		filter.addAction("DOWNLOADCONTENT_ACK_ACTION");
		filter.addAction("DOWNLOADCHAPTER_ACK_ACTION");
		filter.addAction("DOWNLOADFASCICLE_ACK_ACTION");
		
		// A failed registration is swallowed, so the service still starts without the ack
		// receiver.
		try {
			this.registerReceiver(ackReceiver, filter);			
		} catch (Exception e) {
		}

		// 初始化下载服务线程
		HandlerThread workerThread = new HandlerThread("DOWNLOAD_SERVICE_THREAD",
				Thread.MAX_PRIORITY);
		workerThread.start();
		downloadHandler = new Handler(workerThread.getLooper(), workerCallback);
		requestPresenter = new ChapterInfoPresenter(this, presenterHandler);
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		DatabaseHelper.close();
		try {
			this.unregisterReceiver(ackReceiver);
		} catch (Exception e) {
		}
		// Quitting both loopers ends both threads, and messages still queued on them are dropped.
		downloadHandler.getLooper().quit();
		workerLooper.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without a "download" extra, posts nothing.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		downloadRequest = intent.getSerializableExtra("download");
		
		if (downloadRequest == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle bundle = new Bundle();
		// The request is rewrapped under "download_req" in a message with no what code, so the
		// downloadHandler callback has to read it from the message data.
		bundle.putSerializable("download_req", downloadRequest);
		Message reqMessage = Message.obtain();
		reqMessage.setData(bundle);
		downloadHandler.sendMessage(reqMessage);
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Returns true on every path. When parsing throws or gives nothing, the database is left as it
	 * is. currentContent must already be set, because its ids are read.
	 */
	boolean fetchChapter(Object protoData) {
		try {
			com.obletec.bplusc.presenter.model.ResponseData data = (com.obletec.bplusc.presenter.model.ResponseData)protoData; 
			chapterResponse = com.obletec.bplusc.presenter.parser.ChapterInfoParser.getInstance().parse(data);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		if (chapterResponse == null) {
			AppLogger.debug(tag, "chapter response is null");
			return true;
		}
		String authorName = chapterResponse.getAuthorName();
		String publishtime = chapterResponse.getPublishTime();
		String wordcount = chapterResponse.getWordCount();
		String contentIntro = chapterResponse.getContentIntro();
		String chapterFullName = chapterResponse.getChapterFullName();
		// For example, name "C1", author "A", time "T", count "100" and intro "I" give
		// "C1||A,T,100,I"; a null part shows as "null".
		String content = chapterFullName 
				+ "||" 
				+ authorName 
				+ "," + publishtime 
				+ "," + wordcount 
				+ "," + contentIntro;
		AppLogger.debug(tag, "fullDes: " + content);
		// If no row matches the ids, currentContent becomes null and nothing is saved.
		currentContent = dbHelper.queryDownloadData(currentContent.contentId, currentContent.chapterId);
		if (currentContent != null) {
			currentContent.fullDescription = content;
			dbHelper.updateDownloadData(currentContent);
		}
		return true;
	}
	
	/**
	 * 同步下载信息
	 */
	final void syncCurrentContent() {
		if (downloadTask == null)
			return;
		
		try {
			// currentContent gets its own copy; if the clone is refused, the previous value is
			// kept and its ids are the ones sent.
			this.currentContent = (com.obletec.bplusc.database.model.DownloadData)(downloadTask.clone());
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString("contentId", this.currentContent.contentId);
		bundle.putString("chapterId", this.currentContent.chapterId);
		requestPresenter.sendWithArgs(bundle);
	}
	
	/**
	 * data must be non-null, since its download state is read before the call.
	 */
	final void showDownloadNotification(com.obletec.bplusc.database.model.DownloadData data) {
		NotificationHelper.showContentNotification(getApplicationContext(), data, data.downloadStatus,
				NotificationType.NOTIFICATION_DOWNLOAD);
	}

}
