/*
 * Describes one way a video is offered as a serializable bean of text fields only. Every value
 * stays null until its setter runs, and no getter falls back to another field or converts
 * anything. Some fields look alike, such as resolution and videoImageResolution, frameRate and
 * videoFrameRate, container and mediaContainFormat, or url and encodedUrl, but each is stored on
 * its own, so setting one never fills in its twin.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One rate a video is offered in, as a paper or a magazine describes it. */
public class VideoRate implements Serializable {

    /**
     * Stored instances stay readable only while this number and the field layout agree.
     */
    private static final long serialVersionUID = 1L;

    private String level;
    private String url;
    /**
     * Independent of url; nothing in this class derives one from the other or encodes anything.
     */
    private String encodedUrl;
    private String defaultType;
    /**
     * Not a fallback for demandUrl; getDemandUrl returns null when only this field was set.
     */
    private String defaultDemandUrl;
    private String demandUrl;
    /**
     * Held as text like every field here, so numeric use needs parsing by the caller.
     */
    private String bitrate;
    private String codec;
    private String format;
    private String resolution;
    private String frameRate;
    private String container;
    /**
     * Separate from bitrate; the two are never synced or compared here.
     */
    private String videoRate;
    private String videoCodeMode;
    private String audioCodeMode;
    /**
     * Separate from resolution; a caller reading one gets null if only the other was set.
     */
    private String videoImageResolution;
    /**
     * Separate from frameRate; each field keeps only what its own setter received.
     */
    private String videoFrameRate;
    /**
     * Separate from container; neither field falls back to the other.
     */
    private String mediaContainFormat;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEncodedUrl() {
        return encodedUrl;
    }

    public void setEncodedUrl(String encodedUrl) {
        this.encodedUrl = encodedUrl;
    }

    public String getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }

    public String getDefaultDemandUrl() {
        return defaultDemandUrl;
    }

    public void setDefaultDemandUrl(String defaultDemandUrl) {
        this.defaultDemandUrl = defaultDemandUrl;
    }

    public String getDemandUrl() {
        return demandUrl;
    }

    public void setDemandUrl(String demandUrl) {
        this.demandUrl = demandUrl;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getVideoRate() {
        return videoRate;
    }

    public void setVideoRate(String videoRate) {
        this.videoRate = videoRate;
    }

    public String getVideoCodeMode() {
        return videoCodeMode;
    }

    public void setVideoCodeMode(String videoCodeMode) {
        this.videoCodeMode = videoCodeMode;
    }

    public String getAudioCodeMode() {
        return audioCodeMode;
    }

    public void setAudioCodeMode(String audioCodeMode) {
        this.audioCodeMode = audioCodeMode;
    }

    public String getVideoImageResolution() {
        return videoImageResolution;
    }

    public void setVideoImageResolution(String videoImageResolution) {
        this.videoImageResolution = videoImageResolution;
    }

    public String getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setVideoFrameRate(String videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    public String getMediaContainFormat() {
        return mediaContainFormat;
    }

    public void setMediaContainFormat(String mediaContainFormat) {
        this.mediaContainFormat = mediaContainFormat;
    }

}
