// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface.PEPlayer), a native
// player shipped in the video plug-in. It is not rebuilt: this plain stand-in hands the playing on
// to android.media.MediaPlayer, keeps the library's call shape (numbered parameters, information
// queries and events) and answers the queries it can from MediaPlayer. Bit-rate, audio-track and
// subtitle switching have nothing to switch and report empty lists.
package com.huawei.PEPlayerInterface;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;

public class PEPlayer {
    /** Events sent to the listener. */
    public static final int EVENT_FINISHED = 442041560;
    public static final int EVENT_POSITION = 443864209;
    public static final int EVENT_PREPARED = 443610766;
    public static final int EVENT_BUFFERING = 205649550;
    public static final int EVENT_BUFFER_FINISHED = 205587672;
    public static final int EVENT_ERROR = 259114588;

    /** Information queries answered. */
    public static final int INFO_POSITION = 442120087;
    public static final int INFO_DURATION = 243122910;
    public static final int INFO_BUFFERING = 209520535;
    public static final int INFO_BANDWIDTH_COUNT = 210077655;
    public static final int INFO_BANDWIDTH_LIST = 210069342;
    public static final int INFO_AUDIO_TRACK_COUNT = 192514007;
    public static final int INFO_AUDIO_TRACK_LIST = 192505694;
    public static final int INFO_SUBTITLE_COUNT = 494716439;
    public static final int INFO_SUBTITLE_LIST = 494716318;
    public static final int INFO_SUBTITLE = 292942622;

    /** Error codes of the last error, as the player screen reads them. */
    private static final int ERROR_IO_TIMEOUT = 325445081;
    private static final int ERROR_PARSE_FAILED = 439207759;
    private static final int ERROR_UNSUPPORTED_FORMAT = 526452190;
    private static final int ERROR_INTERNAL = 325182424;
    private static final int ERROR_NETWORK = 325386966;

    /** The parameter that carries the drawing surface. */
    public static final int PARAM_SURFACE = 558728097;

    /** States: 0 idle, 1 preparing, 2 playing, 3 paused, 4 stopped, 5 finished. */
    private int state;
    private MediaPlayer mediaPlayer;
    private OnPEPlayerEventListener listener;
    private String url;
    private int bufferPercent;
    private PEError lastError = new PEError(0, "");
    private final Map<Integer, Object> params = new HashMap<Integer, Object>();
    private final Handler handler = new Handler();
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (state == 2) {
                send(EVENT_POSITION);
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * listener hears the player's events; libPath names the plug-in folder of the native player.
     */
    public int PEPlayer_Init(Context context, OnPEPlayerEventListener listener, String libPath) {
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                send(EVENT_PREPARED);
                PEPlayer_Play();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = 5;
                send(EVENT_FINISHED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                lastError = new PEError(errorCode(what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? extra : what),
                        "MediaPlayer error " + what + "/" + extra);
                state = 4;
                send(EVENT_ERROR);
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                send(percent >= 100 ? EVENT_BUFFER_FINISHED : EVENT_BUFFERING);
            }
        });
        return 0;
    }

    public int PEPlayer_SetUrl(String url) {
        this.url = url;
        return 0;
    }

    public int PEPlayer_SetParam(int id, Object value) {
        params.put(id, value);
        if (id == PARAM_SURFACE && value instanceof Surface && mediaPlayer != null) {
            mediaPlayer.setSurface((Surface) value);
        }
        return 0;
    }

    /**
     * Opens the address set with SetUrl; playing starts once it is prepared.
     */
    public int PEPlayer_Start() {
        if (mediaPlayer == null || url == null) {
            return -1;
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            state = 1;
            return 0;
        } catch (Exception e) {
            lastError = new PEError(ERROR_PARSE_FAILED, e.toString());
            send(EVENT_ERROR);
            return -1;
        }
    }

    public int PEPlayer_Play() {
        if (mediaPlayer == null || state == 0 || state == 4) {
            return -1;
        }
        mediaPlayer.start();
        state = 2;
        handler.removeCallbacks(positionTicker);
        handler.post(positionTicker);
        return 0;
    }

    public int PEPlayer_Pause() {
        if (mediaPlayer == null || state != 2) {
            return -1;
        }
        mediaPlayer.pause();
        state = 3;
        return 0;
    }

    public int PEPlayer_Stop() {
        if (mediaPlayer == null) {
            return -1;
        }
        if (state == 2 || state == 3 || state == 5) {
            mediaPlayer.stop();
        }
        state = 4;
        return 0;
    }

    public int PEPlayer_SeekTo(int msec) {
        if (mediaPlayer == null || state < 2 || state == 4) {
            return -1;
        }
        mediaPlayer.seekTo(msec);
        return 0;
    }

    public int PEPlayer_Release() {
        handler.removeCallbacks(positionTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = 0;
        return 0;
    }

    public int PEPlayer_GetState() {
        return state;
    }

    public Object PEPlayer_GetLastError() {
        return lastError;
    }

    /**
     * Answers the position, duration and buffering queries; the streams offer no bit-rates, audio
     * tracks or subtitles to choose from. Other queries answer 0.
     */
    public Object PEPlayer_GetInfo(int id) {
        boolean ready = mediaPlayer != null && state >= 2 && state != 4;
        switch (id) {
        case INFO_POSITION:
            return ready ? mediaPlayer.getCurrentPosition() : -1;
        case INFO_DURATION:
            return mediaPlayer != null && state >= 1 ? mediaPlayer.getDuration() : 0;
        case INFO_BUFFERING:
            return bufferPercent;
        case INFO_BANDWIDTH_LIST:
            return new int[0];
        case INFO_AUDIO_TRACK_LIST:
        case INFO_SUBTITLE_LIST:
            return new String[0];
        case INFO_SUBTITLE:
            return null;
        default:
            return 0;
        }
    }

    /** Switches bit-rate, audio track or subtitle; there are none to switch to. */
    public int PEPlayer_Switch(int id, Object value) {
        return -1;
    }

    /** Runs a native drawing command; MediaPlayer draws on its own. */
    public int PEPlayer_Do(int id, Object value) {
        return 0;
    }

    /** MediaPlayer redraws the frame itself. */
    public int PEPlayer_RedrawFrame() {
        return 0;
    }

    /** The library's error code for a MediaPlayer error (its what, or its extra under MEDIA_ERROR_UNKNOWN). */
    private static int errorCode(int error) {
        switch (error) {
        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            return ERROR_UNSUPPORTED_FORMAT;
        case MediaPlayer.MEDIA_ERROR_MALFORMED:
            return ERROR_PARSE_FAILED;
        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            return ERROR_IO_TIMEOUT;
        case MediaPlayer.MEDIA_ERROR_IO:
            return ERROR_NETWORK;
        default:
            return ERROR_INTERNAL;
        }
    }

    private void send(int event) {
        if (listener != null) {
            listener.OnPEPlayerEvent(event);
        }
    }
}
