/*
 * Wraps one Android MediaPlayer for the book player. It owns the player's listeners and a prepared
 * flag that the book player checks before controls and queries. play resets the player, attaches
 * the listeners, opens the file and prepares it synchronously. If that fails, a toast shows the
 * chapter title and a finish-listening broadcast goes out.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 底层负责播放的MediaPlayer的封装
 * 
 * 
 */
class MediaPlayerHolder {

	public MediaPlayerHolder(BookPlayer player, Context context) {
		mediaPlayer = null;
		prepared = false;

		bufferingListener = new BufferingUpdateHandler(this);
		completionListener = new CompletionHandler(this);
		errorListener = new ErrorHandler(this);
		preparedListener = new PreparedHandler(this);

		owner = player;

		mediaPlayer = new MediaPlayer();
		// A partial wake lock keeps the CPU running while playback continues with the screen off.
		mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		// The book player's context is set here, so it is ready as soon as the first holder
		// exists.
		player.context = context;
	}

	public long seekTo(long millis) {
		if (mediaPlayer != null) {
			// The cast truncates to int, and the requested value is returned even when there is no
			// player.
			mediaPlayer.seekTo((int) millis);
		}
		return millis;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public void play(String path, long position) {

		// The buffer percent starts again at zero for each track, and the start position is saved
		// for the seek that follows prepare.
		PlaybackState.bufferPercent = 0;
		owner.position = position;
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnPreparedListener(preparedListener);

		try {
			// The source is set and prepared only while the listening activity is active;
			// otherwise both steps are skipped.
			if (owner.isActivityActive()) {
				this.owner.fileStream = new FileInputStream(path);
				if (owner.fileStream != null)
					mediaPlayer.setDataSource(this.owner.fileStream.getFD());
			}
			if (owner.isActivityActive()) {
				mediaPlayer.prepare();

				// prepare blocks until the player is ready; the prepared listener then also sets
				// this flag and posts the resume message.
				prepared = true;
			}
		} catch (IOException e) {
			AppLogger.verbose("ListeningBook", "IOException");

			String name = owner.getCurrentTitle();
			String text = owner.context.getString(R.string.song_can_not_play,
					new Object[] { name });
			Toast.makeText(owner.context, text, Toast.LENGTH_SHORT).show();

			owner.sendFinishBroadcast();

		} catch (IllegalArgumentException e) {
			AppLogger.verbose("ListeningBook", "IllegalArgumentException");

			String name = owner.getCurrentTitle();
			String text = owner.context.getString(R.string.song_can_not_play,
					new Object[] { name });
			Toast.makeText(owner.context, text, Toast.LENGTH_SHORT).show();
			owner.sendFinishBroadcast();
		} catch (RuntimeException e) {
			// The shared holder is replaced by a new one, while stop runs on this old holder,
			// clearing its flag and broadcasting the state change.
			AppLogger.verbose("ListeningBook", "RuntimeException");

			// 释放旧的播放器并重新建立
			if (BookPlayer.player != null) {
				BookPlayer.player.release();
			}
			BookPlayer.player = new MediaPlayerHolder(owner,
					owner.context);

			stop();

			String name = owner.getCurrentTitle();
			String text = owner.context.getString(R.string.song_can_not_play,
					new Object[] { name });
			Toast.makeText(owner.context, text, Toast.LENGTH_SHORT).show();
			owner.sendFinishBroadcast();
		}
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void markUnprepared() {
		prepared = false;
	}

	// some other wrapper functions
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		owner.sendBroadcastAction("com.beldetix.client.listeningbook.beginplay");
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		// Only a prepared player is stopped and reset, so a second stop only broadcasts; the state
		// broadcast is always sent.
		if (prepared) {
			prepared = false;
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		}
		owner.sendBroadcastAction("com.beldetix.client.listeningbook.playstatechanged");
	}

	public boolean isPlaying() {
		if (!prepared)
			return false;
		else {
			return mediaPlayer.isPlaying();
		}
	}

	/**
	 * Exceptions from the player are swallowed and give 0, the same as when no player exists.
	 */
	public long getDuration() {
		long duration = 0;
		try {
			if (mediaPlayer != null) {
				duration = mediaPlayer.getDuration();
			}
		} catch (Exception e) {
		}

		return duration;
	}

	public int getCurrentPosition() {
		int position = 0;
		try {
			if (mediaPlayer != null) {
				position = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
		}
		return position;
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	final BookPlayer owner;
	MediaPlayer mediaPlayer;
	boolean prepared;
	Handler handler;
	MediaPlayer.OnBufferingUpdateListener bufferingListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnPreparedListener preparedListener;

}
