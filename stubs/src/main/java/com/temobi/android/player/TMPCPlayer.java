// Stand-in for the Temobi video player library (com.temobi.android.player.TMPCPlayer), a native
// streaming player loaded from the video plug-in. It is not rebuilt: this plain stand-in hands the
// work on to android.media.MediaPlayer, keeps the library's call shape, its state numbers
// (0 idle, 1 source set, 2 playing, 3 paused, 4 completed) and its listeners.
package com.temobi.android.player;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class TMPCPlayer {

    public static class OperationException extends Exception {
        public OperationException(String message) {
            super(message);
        }
    }

    public static class ParamaterFormatException extends Exception {
        public ParamaterFormatException(String message) {
            super(message);
        }
    }

    public interface OnErrorListener {
        boolean onError(TMPCPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(TMPCPlayer player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(TMPCPlayer player, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(TMPCPlayer player, int width, int height);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private int state;
    private int bufferPercent;
    private boolean prepared;
    private boolean startWhenPrepared;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnVideoSizeChangedListener sizeListener;

    private TMPCPlayer(SurfaceHolder holder) {
        if (holder != null) {
            mediaPlayer.setDisplay(holder);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startWhenPrepared) {
                    mp.start();
                    state = 2;
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = 4;
                if (completionListener != null) {
                    completionListener.onCompletion(TMPCPlayer.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(TMPCPlayer.this, what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(TMPCPlayer.this, percent);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (sizeListener != null) {
                    sizeListener.onVideoSizeChanged(TMPCPlayer.this, width, height);
                }
            }
        });
    }

    /**
     * pluginPath names the folder of the player plug-in; it must be given.
     */
    public static TMPCPlayer createPlayer(String pluginPath, String userAgent, byte apn,
            String proxyHost, int proxyPort, Context context, SurfaceHolder holder)
            throws ParamaterFormatException {
        if (pluginPath == null || pluginPath.length() == 0) {
            throw new ParamaterFormatException("no plug-in path");
        }
        return new TMPCPlayer(holder);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
        state = 1;
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    /** The access point the native player dialled through; MediaPlayer uses the system's. */
    public void setApn(byte apn) {
    }

    /** Whether the native player draws on the surface given from outside; it always does here. */
    public void SetDisplayOutside(boolean outside) {
    }

    /** The native player's streaming protocol; MediaPlayer picks it from the address. */
    public void set_LinkType(int linkType) {
    }

    /**
     * Plays, or resumes; a source not yet prepared is prepared first and then played.
     */
    public void start() throws OperationException {
        if (state == 0) {
            throw new OperationException("no data source");
        }
        if (prepared) {
            mediaPlayer.start();
            state = 2;
        } else {
            startWhenPrepared = true;
            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                throw new OperationException(e.toString());
            }
        }
    }

    public void pause() throws OperationException {
        if (!prepared) {
            throw new OperationException("not playing");
        }
        mediaPlayer.pause();
        state = 3;
    }

    public void stop() throws OperationException {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            throw new OperationException(e.toString());
        }
        prepared = false;
        startWhenPrepared = false;
        state = 1;
    }

    public void seekTo(int msec) throws OperationException {
        if (!prepared) {
            throw new OperationException("not prepared");
        }
        mediaPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public int getTPlayerState() {
        return state;
    }

    /** Milliseconds of the stream already buffered. */
    public int getAlreadyBufferTime() {
        int duration = getDuration();
        return duration > 0 ? duration * bufferPercent / 100 : 0;
    }

    public void reset() {
        mediaPlayer.reset();
        prepared = false;
        startWhenPrepared = false;
        state = 0;
    }

    public void release() {
        mediaPlayer.release();
        prepared = false;
        state = 0;
    }
}
