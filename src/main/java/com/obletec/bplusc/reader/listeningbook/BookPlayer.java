/*
 * Process-wide listening-book player that wraps one static media player holder and reports state
 * changes as broadcasts. Every getInstance call must be balanced by a release. play loads and
 * prepares a track, and the message handler then resumes it once it is prepared. Queries return -1
 * or false until the holder is prepared.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obletec.bplusc.logging.AppLogger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 听书主要逻辑单例
 * 
 * 
 */
public class BookPlayer {

	public static BookPlayer getInstance(Context context) {
		// The count goes up even when the instance already exists; the context passed on the first
		// call is the one kept.
		synchronized (BookPlayer.class) {
			if (instance == null) {
				instance = new BookPlayer(context);
			}
			refCount++;
			return instance;
		}
	}

	public void sendBroadcastAction(String action) {
		Intent intent = new Intent(action);
		if (context != null) {
			context.sendBroadcast(intent);
		}

	}

	/**
	 * 播放指定路径的歌曲
	 */
	public void play(String path, long position) {
		// Stops the current track first, and points the holder at this player's handler so
		// prepared and completion messages come back here.
		synchronized (this) {
			if (path != null && player != null) {
				player.stop();
				player.setHandler(handler);
				player.play(path, position);
			}
		}
	}

	/**
	 * 播放,先检查音频焦点
	 */
	public void resume() {
		// Does nothing until the holder is prepared; if focus is refused, playback stays stopped
		// and no broadcast is sent.
		if (player != null && player.isPrepared()) {
			AudioFocusManager afm = AudioFocusManager.getInstance(this.context);
			if (afm.requestAudioFocus() == false) {
				AppLogger.info("ListeningBook", "can't get audio focus");
			} else {
				player.start();
				sendBroadcastAction("com.beldetix.client.listeningbook.playstatechanged");
			}

		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (player != null && player.isPrepared() && player.isPlaying()) {
			player.pause();
		}
		sendBroadcastAction("com.beldetix.client.listeningbook.playstatechanged");
	}

	public void stop() {
		if (player != null && player.isPrepared()) {
			player.stop();
			// Resetting the saved position stops the next prepare from seeking back to it.
			position = 0;
		}
		sendBroadcastAction("com.beldetix.client.listeningbook.playstatechanged");
	}

	/**
	 * 播放器已经准备好
	 */
	public boolean isPrepared() {
		return player.isPrepared();
	}

	/**
	 * 标记播放器未准备好
	 */
	public void resetPlayer() {
		if (player != null)
			player.markUnprepared();
	}

	/**
	 * 正在播放
	 */
	public boolean isPlaying() {
		if (player == null)
			return false;
		if (!player.isPrepared())
			return false;
		return player.isPlaying();
	}

	/**
	 * A value of -1 means there is no holder or it is not prepared, which callers can tell apart
	 * from a real position of zero.
	 */
	public long getCurrentPosition() {
		if (player == null)
			return -1;
		if (!player.isPrepared())
			return -1;
		return player.getCurrentPosition();
	}

	public long getDuration() {
		if (player == null)
			return -1;
		if (!player.isPrepared())
			return -1;
		return player.getDuration();
	}

	/**
	 * Clamps the target into the track: with a 60000 ms duration, -5 becomes 0 and 90000 becomes
	 * 60000.
	 */
	public long seekTo(long millis) {
		if (!(player == null || !player.isPrepared())) {
			if (millis < 0)
				millis = 0;
			if (millis > player.getDuration())
				millis = player.getDuration();
			return player.seekTo(millis);
		} else {
			return -1;
		}
	}

	/**
	 * Only when the count drops below one is the stream closed, the holder stopped and released,
	 * and the singleton cleared, so the next getInstance builds a new player.
	 */
	public void release() {
		refCount--;
		if (refCount < 1) {
			if (player != null) {
				try {
					if (fileStream != null) {
						fileStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				player.stop();
				player.release();
				instance = null;
			}
		}
	}

	public String getCurrentTitle() {
		if ((ListeningBookActivity.getInstance() == null)) {
			return null;
		} else {
			return ListeningBookActivity.getInstance().bookName + "  "
					+ ListeningBookActivity.getInstance().chapterName;
		}
	}

	public boolean isActivityActive() {

		return !(ListeningBookActivity.getInstance() == null || ListeningBookActivity.getInstance().isFinishing());
	}

	final void sendFinishBroadcast() {
		AppLogger.info("ListeningBook",
				"BookPlayerInterface.finishListeningbookActivity, enter");
		sendBroadcastAction("com.beldetix.client.linsteningbook.finishliteningself");
	}

	protected boolean completed;
	long position;
	FileInputStream fileStream = null;
	Context context;
	private Handler handler;
	public static BookPlayer instance;
	/**
	 * Static, so the error paths can put in a new holder that every caller then uses.
	 */
	static MediaPlayerHolder player;
	private static int refCount = 0;

	private BookPlayer(Context c) {
		handler = new PlayerMessageHandler(this);
		completed = false;
		player = new MediaPlayerHolder(this, c);
	}

}
