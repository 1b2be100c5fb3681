/*
 * Keeps one ongoing status-bar notification for reading aloud, shared through a static instance.
 * The constructor builds a tap intent that opens the reader, plus play and pause broadcast
 * intents. On API 11 and later it registers a TtsActionReceiver for those broadcasts and uses a
 * custom layout with cover, title, message and a status button; older systems get a plain
 * title-and-text notification. show posts the playing state with a pause button and showPlayState
 * posts the paused state with a play button. Both post under one id, so the button swaps in place.
 * destroy cancels the notification, unregisters the receiver, recycles the cover and clears the
 * instance.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.beldetix.client.R;

import java.util.HashSet;

/**
 * 
 * 通知栏小象控制通知
 * 
 */
public class TtsNotificationManager {
	/**
	 * Used for resources, intents and receiver registration, and it must be an Activity, since the
	 * constructor casts it.
	 */
	private Context context;
	private String ticker; // 显示的状态栏
	private String message;

	// API 11 以下使用旧式 Notification
	private boolean legacyMode;

	/**
	 * Opens the reader with FromNotice set; setBookId replaces it to add the content id.
	 */
	private PendingIntent contentIntent;
	/**
	 * Exists only when legacyMode is false; every method that touches it checks the mode first.
	 */
	private RemoteViews remoteViews;
	/**
	 * Set as the status button's tap target while the paused state is shown.
	 */
	private PendingIntent playIntent;
	/**
	 * Set as the status button's tap target while the playing state is shown.
	 */
	private PendingIntent pauseIntent;
	private NotificationCompat.Builder builder;
	/**
	 * The last notification built; in legacy mode each show or showPlayState rebuilds it with
	 * legacyNotification.
	 */
	private Notification notification;
	/**
	 * Cover bitmap for the layout; show reloads the default icon when it is null or recycled, and
	 * destroy recycles it.
	 */
	private Bitmap cover;
	/**
	 * Every post and cancel uses this one id, so a new post replaces the old notification instead
	 * of adding a second.
	 */
	private final int notificationId = 20;

	private static TtsNotificationManager instance;

	private NotificationManager notificationManager;
	/**
	 * Created with the object but registered only in non-legacy mode; it is nulled after
	 * unregistering.
	 */
	private BroadcastReceiver receiver = new TtsActionReceiver(this);
	/**
	 * Read by TtsActionReceiver on each broadcast; as a HashSet it calls a listener added twice
	 * only once.
	 */
	HashSet<TtsActionListener> listeners;

	private TtsNotificationManager(Context context) {

		this.context = context;

		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		listeners = new HashSet<TtsActionListener>();

		Intent intent = null;
		// A BookReader context reopens BookReader, and any other activity opens LocalBookReader.
		if ((Activity) this.context instanceof BookReader) {
			intent = new Intent(this.context, BookReader.class);
		} else {
			intent = new Intent(this.context, LocalBookReader.class);
		}
		intent.putExtra("FromNotice", true);
		// FLAG_UPDATE_CURRENT lets newer extras replace those of an existing matching
		// PendingIntent.
		contentIntent = PendingIntent.getActivity(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Both use request code 0 and flags 0, but their actions differ, so they stay two separate
		// PendingIntents.
		playIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(
				"action_tts_startcom.beldetix.client"), 0);
		pauseIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(
				"action_tts_pausecom.beldetix.client"), 0);

		if (Build.VERSION.SDK_INT >= 11) {
			legacyMode = false;
			// 注册广播接收器
			registerReceiver();
			remoteViews = new RemoteViews(this.context.getPackageName(),
					R.layout.tts_notification_layout);

			// Title and message both get the width left after the cover, shadow and button.
			remoteViews.setInt(R.id.notification_msg, "setWidth",
					this.computeTextWidth());
			remoteViews.setInt(R.id.notification_title, "setWidth",
					this.computeTextWidth());

			builder = new NotificationCompat.Builder(this.context);
			// Ongoing and not auto-cancelled, so neither a tap nor clear-all removes it; only
			// cancel does.
			builder.setOngoing(true);
			builder.setContent(remoteViews);
			builder.setAutoCancel(false);
			builder.setContentIntent(contentIntent);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.icon);
		} else {
			legacyMode = true;
			// This object is replaced by legacyNotification on the first show or showPlayState.
			notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.icon = R.drawable.cmcc_mainmenu_mobilereader;
		}
	}

	/**
	 * The first call creates the instance with its context; later calls return it unchanged
	 * whatever context they pass, until destroy clears it.
	 */
	public static TtsNotificationManager getInstance(Context context) {
		if (instance == null)
			instance = new TtsNotificationManager(context);
		return instance;
	}

	/**
	 * Tears nothing down: it only switches an existing notification to the paused look, and does
	 * nothing when there is no instance.
	 */
	public static void release() {
		if (instance != null) {
			instance.showPlayState();
		}
	}

	/**
	 * A null or empty path loads the app icon; otherwise the path is resolved to a local file and
	 * decoded. The full bitmap goes into cover, and a square copy is returned whose side is the
	 * notification height minus twice the padding, so 64 and 4 give 56. A failed decode returns
	 * null.
	 */
	private Bitmap loadCover(String path) {
		Bitmap ret = null;

		if (null == path || path.equals("")) {
			this.cover = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon);
		} else {
			String fileName = DownloadHelper.getInstance().resolveLocalPath(
					path);
			this.cover = DownloadHelper.getInstance().loadBitmap(fileName);
		}
		if (this.cover == null) {
			ret = this.cover;
		} else {
			int width = (int) (context.getResources().getDimension(
					R.dimen.tts_notification_height) - context.getResources()
					.getDimension(R.dimen.tts_notification_cover_padding) * 2);
			int height = width;
			ret = Bitmap.createScaledBitmap(this.cover, width, height, true);
		}
		return ret;

	}

	/**
	 * 
	 * 修正文字显示宽度
	 * 
	 */
	private int computeTextWidth() {
		// Text width is screen width minus cover, shadow and button widths, truncated to int; for
		// example 720 - 64 - 8 - 48 = 600 px.
		float coverWidth = context.getResources().getDimension(
				R.dimen.tts_notification_height);
		float shadowWidth = context.getResources().getDimension(
				R.dimen.tts_notification_shadow_width);
		float playButtonWidth = context.getResources().getDimension(
				R.dimen.tts_notification_button_width);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return (int) (screenWidth - coverWidth - shadowWidth - playButtonWidth);
	}

	/**
	 * Called only from the constructor in non-legacy mode, which is why destroy unregisters only
	 * in that mode.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_tts_startcom.beldetix.client");
		filter.addAction("action_tts_pausecom.beldetix.client");
		context.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		// unregisterReceiver throws for a receiver that is not registered; the reference is
		// dropped either way.
		try {
			context.unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
			e.printStackTrace();
			receiver = null;
		}
	}

	public void show() {
		if (legacyMode) {
			notification = legacyNotification();
		} else {
			// A missing or recycled cover is replaced by the scaled default icon before posting.
			if (cover == null || cover.isRecycled()) {
				cover = this.loadCover(null);
				remoteViews.setImageViewBitmap(R.id.cover_icon, cover);
			}
			remoteViews.setInt(R.id.status_button, "setImageResource",
					R.drawable.tts_pause_button);
			remoteViews.setOnClickPendingIntent(R.id.status_button, pauseIntent);
			notification = builder.getNotification();
		}

		// Posting under the same id replaces any earlier notification from this manager.
		notificationManager.notify(notificationId, notification);
	}

	public void addListener(TtsActionListener listener) {
		listeners.add(listener);
	}

	public void setTicker(String ticker) {
		// Null is ignored. In legacy mode the text is kept for the next legacyNotification;
		// otherwise it sets the builder's ticker and the layout title. Nothing is reposted, so the
		// change shows on the next show or showPlayState.
		if (ticker != null) {
			if (legacyMode) {
				notification.tickerText = ticker;
				this.ticker = ticker;
			} else {
				builder.setTicker(ticker);
				remoteViews.setTextViewText(R.id.notification_title, ticker);
			}
		}
	}

	public void setMessage(String message) {
		// Null is ignored; like setTicker it reposts nothing, so the text appears on the next
		// post.
		if (message != null) {
			if (legacyMode) {
				this.message = message;
			} else {
				remoteViews.setTextViewText(R.id.notification_msg, message);
			}
		}
	}

	/**
	 * The paused look puts a play button wired to playIntent, and like show it posts at once.
	 */
	public void showPlayState() {
		if (legacyMode) {
			notification = legacyNotification();
		} else {
			remoteViews.setInt(R.id.status_button, "setImageResource",
					R.drawable.tts_start_button);
			remoteViews.setOnClickPendingIntent(R.id.status_button, playIntent);
			notification = builder.getNotification();
		}
		notificationManager.notify(notificationId, notification);
	}

	public void setCover(String cover) {
		// Ignored in legacy mode and for null. A failed load leaves the previous image in the
		// layout, but cover is then null, so the next show puts the default icon there.
		if (cover != null && !legacyMode) {
			this.cover = this.loadCover(cover);
			if (this.cover != null) {
				remoteViews.setImageViewBitmap(R.id.cover_icon, this.cover);
			}
		}
	}

	/**
	 * After this the object cannot be shown again, because the manager, builder and listeners are
	 * null; getInstance then builds a fresh one.
	 */
	public void destroy() {
		if (notificationManager != null)
			notificationManager.cancel(notificationId);
		notification = null;
		notificationManager = null;

		if (!legacyMode) {
			unregisterReceiver();
		}
		if (listeners != null)
			listeners.clear();
		listeners = null;
		if (cover != null) {
			cover.recycle();
			cover = null;
		}
		builder = null;
		instance = null;
	}

	/**
	 * The plain notification of old systems: title and text only. It can't be cleared by the user.
	 */
	private Notification legacyNotification() {
		// The ticker is the title and message the text; both stay null until setTicker and
		// setMessage give them values.
		Notification plain = new NotificationCompat.Builder(context).setContentTitle(ticker)
				.setContentText(message).setContentIntent(contentIntent).setTicker(ticker)
				.setSmallIcon(R.drawable.cmcc_mainmenu_mobilereader).setOngoing(true)
				.setWhen(System.currentTimeMillis()).getNotification();
		plain.flags |= Notification.FLAG_NO_CLEAR;
		return plain;
	}

	/**
	 * Puts the notification up in its playing state, with listener hearing the play and pause
	 * taps.
	 */
	public void startService(TtsActionListener listener) {
		if (listener != null) {
			addListener(listener);
		}
		show();
	}

	/**
	 * Takes the notification down and forgets the listeners; the manager can be started again.
	 */
	public void stopService() {
		// listeners is null after destroy, hence the check.
		if (listeners != null) {
			listeners.clear();
		}
		hideNotification();
	}

	/**
	 * Takes the notification off the status bar, keeping everything for the next show.
	 */
	public void hideNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}

	/**
	 * The book's name is the notification's title.
	 */
	public void setBookName(String bookName) {
		setTicker(bookName);
	}

	/**
	 * A tap on the notification reopens the reader on this book.
	 */
	public void setBookId(String bookId) {
		// A null id leaves the current tap intent as it is.
		if (bookId == null || contentIntent == null) {
			return;
		}
		// The target is chosen as in the constructor. With request code 0 and FLAG_UPDATE_CURRENT,
		// the existing PendingIntent takes the new content id too.
		Intent intent = new Intent(this.context, ((Activity) this.context) instanceof BookReader
				? BookReader.class : LocalBookReader.class);
		intent.putExtra("FromNotice", true);
		intent.putExtra("CONTENT_ID_TAG", bookId);
		contentIntent = PendingIntent.getActivity(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The new intent appears only when the notification is next posted.
		if (builder != null) {
			builder.setContentIntent(contentIntent);
		}
	}
}
