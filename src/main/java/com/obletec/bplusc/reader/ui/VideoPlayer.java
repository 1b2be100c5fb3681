/*
 * Implements the player control interface over a TMPCPlayer that draws on a surface view, and
 * attaches a media controller once a player is started. openVideo needs both a source path and a
 * surface holder. It pauses music playback by broadcast, releases any old player, then builds and
 * starts a new one wired to the listeners. Most query methods check isPlayerReady, which treats a
 * missing player or a state of 1 or less as not ready, and return defaults in that case. The
 * screen mode methods resize the surface view inside its RelativeLayout parent using the video
 * size the player last reported.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.logging.AppLogger;
import com.temobi.android.player.TMPCPlayer;
import com.temobi.android.player.TMPCPlayer.OperationException;
import com.temobi.android.player.TMPCPlayer.ParamaterFormatException;

import java.io.IOException;

public class VideoPlayer implements PlayerControl {


	private String logTag;

	private CMMediaController mediaController;
	private Context context;

	private int videoWidth;
	private int videoHeight;
	
	private SurfaceHolder surfaceHolder;
	VideoSurfaceView surfaceView;
	private int containerWidth;
	private int containerHeight;
	
	/**
	 * start() resumes the player only when this is already true, so the first call just records
	 * it.
	 */
	private boolean started;
	private String sourcePath;
	private int duration;
	private int seekPosition;
	private PlayerState playerState;
	private ScreenMode screenMode;
	
	private TMPCPlayer player;

	private TMPCPlayer.OnErrorListener errorListener;
	/**
	 * Stores the reported video size, which setFullScreen uses as the fixed surface size and
	 * setSmallScreen uses for the layout size and centering.
	 */
	TMPCPlayer.OnVideoSizeChangedListener sizeChangedListener = new TMPCPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(TMPCPlayer mp, int width, int height) {
			videoWidth = width;
			videoHeight = height;
		}
	};

	private TMPCPlayer.OnCompletionListener completionListener;
	private TMPCPlayer.OnBufferingUpdateListener bufferingListener;
	
	/**
	 * Resets and releases the player, then drops the reference so that openVideo builds a new one;
	 * it does nothing when there is no player.
	 */
	private void releasePlayer(boolean cleartargetstate) {
		AppLogger.debug(logTag, " release player");
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
	}

	private void openVideo() {
		// Returns silently until both the source path and the surface holder are set.
		if (sourcePath == null || surfaceHolder == null) {
			// not ready for playback yet
			return;
		}
		// Tell the music playback service to pause
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);

		// An earlier player is released here, so the player == null check below always passes.
		releasePlayer(false);

		try {
			// strip the trailing slash from the plugin folder name
			String tempPath = "video/";
			// "video/" always contains a slash, so it becomes "video" and the plugin folder ends
			// in Plugins/video.
			if (tempPath.indexOf("/") != -1) {
				tempPath = tempPath.substring(0, tempPath.length() - 1);
				AppLogger.debug(logTag, "tempPath: " + tempPath);
			}
			String pluginPath = "/data/data/com.beldetix.client/Plugins/"
					+ tempPath;
			if (player == null) {
				// The player is created on the surface holder, wired to the listeners, given the
				// source, and started right away.
				player = TMPCPlayer.createPlayer(pluginPath, null,
						(byte) 0, null, 0, null, surfaceHolder);
				player.setOnErrorListener(errorListener);
				player.setOnBufferingUpdateListener(bufferingListener);
				player.setOnVideoSizeChangedListener(sizeChangedListener);
				player.setOnCompletionListener(completionListener);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setScreenOnWhilePlaying(true);
				player.setDataSource(sourcePath);
				player.setDisplay(surfaceHolder);
				player.setApn((byte) 0);
				player.SetDisplayOutside(true);
				player.set_LinkType(1);
				player.start();
				
				attachController();
			}
			// -1 means the duration is unknown until getDuration reads it from a ready player.
			duration = -1;
			seekPosition = 0;

		} catch (IllegalArgumentException ex) {
			AppLogger.warnWithException(logTag, "Unable to open content: " + sourcePath, ex);
			// Every failure reports error (1, 0) to errorListener; player is null when
			// createPlayer itself threw.
			errorListener.onError(player, 1, 0);
		} catch (ParamaterFormatException e) {
			errorListener.onError(player, 1, 0);
			e.printStackTrace();
		} catch (OperationException e) {
			errorListener.onError(player, 1, 0);
			e.printStackTrace();
		} catch (IllegalStateException e) {
			errorListener.onError(player, 1, 0);
			e.printStackTrace();
		} catch (IOException e) {
			errorListener.onError(player, 1, 0);
			e.printStackTrace();
		}
	}

	private void attachController() {
		if (player != null && mediaController != null) {
			mediaController.setMediaPlayer(this);
			// The controller is anchored to the surface view's parent when that parent is a View.
			View anchorView = (View) (surfaceView
					.getParent() instanceof View ? (View) surfaceView
					.getParent() : this);
			mediaController.setAnchorView(anchorView);
			// The controller is enabled only while isPlayerReady holds.
			mediaController.setEnabled(isPlayerReady());
		}
	}

	@Override
	public void start() {
		// started becomes true on every call, but the player resumes only when it is ready and
		// start() had already been called or setStarted(true) was used.
		if (isPlayerReady() && started) {
			try {
				player.start();
				

			} catch (OperationException e) {

				e.printStackTrace();
			}
		}
		this.started = true;
	}


	@Override
	public void seekTo(int i) {
		
		try {
			// Seeks directly only while playing. Otherwise the position goes to the controller
			// and, if there is no player, the video is opened; seekTo(5000) while paused stores
			// 5000 and leaves the player where it is.
			if (player != null && player.isPlaying()) {
				AppLogger.debug(logTag, "seekTo: before seekto current pos: "+player.getCurrentPosition());
				AppLogger.debug(logTag, "seekTo: to seek to  pos: "+i);
				player.seekTo(i);
				AppLogger.debug(logTag, "seekTo: after seek to: "+player.getCurrentPosition());
			}else{
				mediaController.setSeekPosition(i);
				if (player == null) {
					openVideo();
				}

				AppLogger.debug(logTag, "resume !!!");
				
			}
		} catch (OperationException e) {

			e.printStackTrace();
		}

	}
	


	

	@Override
	public void setScreenMode(ScreenMode mode) {
		this.screenMode = mode;
	}

	@Override
	public void setPlayerState(PlayerState state) {
		this.playerState = state;
	}


	/**
	 * Keeps started and playerState in step: true gives PLAYING and false gives PAUSED.
	 */
	public void setStarted(boolean isPlaying) {
		this.started = isPlaying;
		this.playerState = isPlaying ? PlayerState.PLAYING : PlayerState.PAUSED;
	}
	

	@Override
	public void pause() {

		// Does nothing unless the player is ready and playing.
		if (isPlayerReady() && player.isPlaying()) {
			try {
				player.pause();
				
			} catch (OperationException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getDuration() {
		// Caches the duration in the field; when the player is not ready, -1 is stored and
		// returned.
		if (isPlayerReady()) {
			duration = player.getDuration();
			return duration;
		}

		duration = -1;
		return duration;
	}

	@Override
	public int getCurrentPosition() {

		if (isPlayerReady()) {

			return player.getCurrentPosition();
		}
		// Returns 0 when there is no ready player.
		return 0;
	}

	@Override
	public boolean isPlaying() {

		return isPlayerReady() && player.isPlaying();
	}

	@Override
	public boolean isPlaybackComplete() {

		// Playback counts as complete only when a ready player reports state 4.
		return isPlayerReady()
				&& player.getTPlayerState() == 4;
	}

	@Override
	public int getBufferedTime() {

		// Needs only a non-null player, not a ready one; with no player it returns 0.
		return player!=null ? player.getAlreadyBufferTime():0;
	}
	
	@Override
	public PlayerState getPlayerState() {
		return playerState;
	}

	@Override
	public ScreenMode getScreenMode() {
		return screenMode;
	}

	@Override
	public void setFullScreen() {
		RelativeLayout.LayoutParams lp = null;
		// Takes the parent's current size; a parent that has not been laid out yet gives 0 by 0.
		containerWidth = ((View) surfaceView.getParent()).getWidth();
		containerHeight = ((View) surfaceView.getParent()).getHeight();

		if (lp == null) {
			lp = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
		}

		lp.leftMargin = 0;
		lp.topMargin = 0;
		surfaceView.setLayoutParams(lp);
		// Fixing the buffer at the video size lets the surface scale the video up to the
		// full-container view.
		surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);

		((RelativeLayout) surfaceView.getParent()).updateViewLayout(
				surfaceView, lp);
		screenMode = ScreenMode.FULL;

	}

	@Override
	public void setSmallScreen() {
		
		RelativeLayout.LayoutParams lp = null;
		containerWidth = ((View) surfaceView.getParent()).getWidth();
		containerHeight = ((View) surfaceView.getParent()).getHeight();

		if (lp == null) {
			lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		}

		// Centers the video: a container of 800x480 and a video of 320x240 give margins of 240 and
		// 120; a video larger than its container gives negative margins.
		lp.leftMargin = (containerWidth - videoWidth) / 2;
		lp.topMargin = (containerHeight - videoHeight) / 2;
		surfaceView.setLayoutParams(lp);
		((RelativeLayout) surfaceView.getParent()).updateViewLayout(
				surfaceView, lp);
		screenMode = ScreenMode.SMALL;
	}


	/**
	 * Stops, releases and drops the player without the reset that releasePlayer does; release
	 * still runs if stop throws.
	 */
	public void stopPlayback() {

		if (player != null) {

			try {
				player.stop();

			} catch (OperationException e) {

				e.printStackTrace();
			}
			player.release();

			player = null;

		}

	}

	public boolean isPlayerReady() {

		if (player != null) {

			// Logs the state on every call, including each call from the query methods.
			AppLogger.debug(logTag, "state: " + player.getTPlayerState());

		} else {
			AppLogger.debug(logTag, "mMediaPlayer is null");
		}

		// Ready means a player exists and its state is above 1; no player, or a state of 0 or 1,
		// gives false.
		return !(player == null || player.getTPlayerState() <= 1);

	}
}
