/*
 * play releases any earlier player, builds a MediaPlayer with this object as all four listeners,
 * and prepares it asynchronously. onPrepared stores the length, applies a waiting seek and starts
 * playback. While it plays, a ticker on the handler refreshes the labels and bar. The prepared
 * flag guards the calls into the player, so seeks made before then wait in pendingSeek.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.reader.ui.PlayerState;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Streams an online chapter with MediaPlayer and keeps the listening screen's controls in step:
 * the time labels, the progress bar (per mille, buffer as secondary progress), the loading hint
 * and the play button. Positions are in milliseconds.
 */
class OnlinePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
    private final Context context;
    private final TextView currentTimeView;
    private final TextView totalTimeView;
    private final SeekBar seekBar;
    private final TextView loadingView;
    private final Button playButton;
    private final Button nextButton;
    private final Button prevButton;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 500 ms only while isPlaying holds, so the chain ends by itself after a
     * pause, error or completion.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    /**
     * -1 means no seek; an offset of 0 is also stored as -1 because playing from the start needs
     * none.
     */
    private long pendingSeek = -1;
    /**
     * Position at the last pause, still readable after stop.
     */
    private long pausePosition;
    private PlayerState state = PlayerState.PAUSED;
    ChapterInfo2 chapterInfo;
    /** Length of the chapter in milliseconds, 0 until it is known. */
    long duration;
    /**
     * Set by release and cleared again by play.
     */
    boolean released;

    OnlinePlayer(Context context, TextView currentTimeView, TextView totalTimeView, SeekBar seekBar,
            TextView loadingView, Button playButton, Button nextButton, Button prevButton) {
        this.context = context;
        this.currentTimeView = currentTimeView;
        this.totalTimeView = totalTimeView;
        this.seekBar = seekBar;
        this.loadingView = loadingView;
        this.playButton = playButton;
        this.nextButton = nextButton;
        this.prevButton = prevButton;
    }

    /**
     * Starts streaming url and plays from offset once enough of it has arrived.
     */
    void play(String url, long offset, ChapterInfo2 chapter) {
        // Releases the previous player, so only one stream is ever open.
        stop();
        chapterInfo = chapter;
        released = false;
        // For example, offset 90000 seeks to 90000 ms once prepared.
        pendingSeek = offset > 0 ? offset : -1;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The hint stays visible, with next and previous disabled, until onPrepared, onError or a
        // failure in the try below.
        setLoading(true);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // showProgress fills the bar only when this is above 0.
        duration = mp.getDuration();
        if (totalTimeView != null) {
            // Takes seconds, so 125000 ms is passed as 125.
            totalTimeView.setText(PlaybackState.formatTime(context, duration / 1000));
        }
        if (pendingSeek > 0) {
            mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
        }
        setLoading(false);
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        complete();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffer percent 0 to 100 is scaled to the per-mille bar, so 45 becomes 450; it is also
        // stored in PlaybackState.
        PlaybackState.bufferPercent = percent;
        if (seekBar != null) {
            seekBar.setSecondaryProgress(percent * 10);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setLoading(false);
        state = PlayerState.PAUSED;
        showButton();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it.
        return true;
    }

    private void start() {
        if (prepared) {
            mediaPlayer.start();
            state = PlayerState.PLAYING;
            showButton();
            // Removing first keeps the ticker to a single chain when start runs again.
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
    }

    boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    PlayerState getState() {
        return state;
    }

    void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            pausePosition = mediaPlayer.getCurrentPosition();
            state = PlayerState.PAUSED;
            showButton();
        }
    }

    void resume() {
        if (prepared && !isPlaying()) {
            start();
        }
    }

    void togglePause() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    void togglePlay() {
        togglePause();
    }

    /** Pauses while the user drags the progress bar. */
    void pauseForSeek() {
        pause();
    }

    void resumeAfterSeek() {
        resume();
    }

    /**
     * Moves to position ms; delay is how long the loading hint may show while the stream catches
     * up.
     */
    void seekTo(int position, int delay) {
        // Before preparation the position is kept for onPrepared, which applies only values above
        // 0.
        if (prepared) {
            mediaPlayer.seekTo(position);
            showProgress();
        } else {
            pendingSeek = position;
        }
    }

    long getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    long getCurrentPosition() {
        return getPosition();
    }

    long getPausePosition() {
        return pausePosition;
    }

    /** The chapter has played to its end. */
    void complete() {
        state = PlayerState.PAUSED;
        handler.removeCallbacks(ticker);
        // Forces the bar to 1000, since the last tick may have stopped short of the end.
        if (seekBar != null) {
            seekBar.setProgress(1000);
        }
        showButton();
    }

    void stop() {
        handler.removeCallbacks(ticker);
        if (mediaPlayer != null) {
            // The player is stopped only if prepared, but it is always released.
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset so later calls leave the released player alone.
        prepared = false;
        state = PlayerState.PAUSED;
    }

    void stopStream() {
        stop();
    }

    void release() {
        stop();
        released = true;
    }

    void destroy() {
        release();
    }

    private void showProgress() {
        if (!prepared || mediaPlayer == null) {
            return;
        }
        long position = mediaPlayer.getCurrentPosition();
        if (currentTimeView != null) {
            currentTimeView.setText(PlaybackState.formatTime(context, position / 1000));
        }
        if (seekBar != null && duration > 0) {
            // Long arithmetic: 30000 ms of 120000 gives 30000000 / 120000 = 250.
            seekBar.setProgress((int) (position * 1000 / duration));
        }
    }

    private void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if (nextButton != null) {
            nextButton.setEnabled(!loading);
        }
        if (prevButton != null) {
            prevButton.setEnabled(!loading);
        }
    }

    private void showButton() {
        if (playButton != null) {
            // Shows the pause image while playing and the play image otherwise.
            playButton.setBackgroundDrawable(ThemeResources.getDrawable(
                    state == PlayerState.PLAYING ? R.drawable.listenbook_pause : R.drawable.listenbook_play));
        }
    }
}
