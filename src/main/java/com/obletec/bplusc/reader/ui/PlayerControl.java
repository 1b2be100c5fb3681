/*
 * Lets a media controller drive a video player without knowing its class: play, pause and seek,
 * the duration, position and buffered time, completion, the PlayerState and ScreenMode, and
 * switching between full and small screen.
 */
package com.obletec.bplusc.reader.ui;

/**
 * What the media controller needs of a video player.
 */
public interface PlayerControl {

    void start();

    void pause();

    void seekTo(int position);

    int getDuration();

    int getCurrentPosition();

    int getBufferedTime();

    boolean isPlaying();

    boolean isPlaybackComplete();

    PlayerState getPlayerState();

    void setPlayerState(PlayerState state);

    ScreenMode getScreenMode();

    void setScreenMode(ScreenMode mode);

    void setFullScreen();

    void setSmallScreen();
}
