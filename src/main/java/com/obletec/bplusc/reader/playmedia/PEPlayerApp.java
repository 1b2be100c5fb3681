/*
 * Holds player configuration as plain fields, each with a getter and a setter. The fields cover
 * decoding, log output, rendering, network caching, bitrate and source-format choices, and
 * subtitle placement. Setters store values as given with no range check, and nothing here acts on
 * them; they are only read back through the getters. Several on/off options are int flags kept
 * beside a value, such as the cache switch with its path and time length, or the maximum-bitrate
 * switch with its bitrate. Some accessor names differ from their fields: getCpuMonitor returns
 * CpuMonitorFlag, and getCurFPS returns curFPSFlg.
 */
package com.obletec.bplusc.reader.playmedia;

public class PEPlayerApp {

	/**
	 * Value 0 matches the Android console output type described for outLogType.
	 */
	private static final int OUTLOG_CONSOLE = 0;

	/**
	 * Starts true; it is read through getCallStatus and changed only through setCallStatus.
	 */
	private boolean isFirstCall = true;

	// 设置解码方式选项
	private int decoderType = 0; // 视频硬解开关
	private int audioDecoderType = 0; // 音频硬解开关

	private int outLogType = 0; // 输出窗口类型 0:安卓控制台 1 PEPlayer app 日志框
	private int logLevel = 0; // 日志等级 0-3 越轻日志越多，3表明只输出部分重要日志，调试时或出错时建议使用0
	private String outlogPath = ""; // log路径
	private int CpuMonitorFlag = 0; // 播放时显示CPU 内存状态图

	// 设置渲染方式选项
	private String videoRenderType = "OPENGLES"; // 视频输出方式
	/**
	 * Default string OPENSLES; video output defaults to OPENGLES on the line above. Both are kept
	 * as strings, not codes.
	 */
	private String audioRenderType = "OPENSLES"; // 音频输出方式

	private int videoRenderID = 0; // 视频输出ID
	private int audioRenderID = 0; // 音频输出ID

	private int curFPSFlg = 0; // 显示当前FPS
	// 设置网络播放选项
	private int ccFlg = 0; // 指定码率

	private int localCache = 0; // 开启缓存
	/**
	 * Kept beside the localCache switch and localCachePath, and read through
	 * getLocalCacheTimeLength.
	 */
	private int localCacheTimeLength = 0; // 设置多长时间缓存
	private String localCachePath = ""; // 设置缓存文件路径

	private int sourceFormatFlg = 0; // 视频源格式开关
	/**
	 * Starts empty and is stored beside sourceFormatFlg; the two are read through separate
	 * getters.
	 */
	private String sourceFormat = ""; // 视频源格式

	private int maxBitrateFlg = 0; // 开启选择最大视频码率
	/**
	 * Read through getMaximumBitrate; its switch maxBitrateFlg is read through
	 * getMaximumBitrateFlg.
	 */
	private int maxBitrate = 0; // 最大视频码率
	// 设置视频选项

	private int videoDecoderType = 0; // 视频播放模式， 0 自适应 1 只播放视频
								// 2只播放音频
	private int subtlDisMode = 0; // 设置外挂字幕显示模式 0 视频上显示 1视频下显示

	public int getAudioDecoderType() {
		return audioDecoderType;
	}

	public int getAudioRenderID() {
		return audioRenderID;
	}

	public String getAudioRenderType() {
		return audioRenderType;
	}

	public int getCCFlg() {
		return ccFlg;
	}

	/**
	 * Reports isFirstCall, which stays true until setCallStatus changes it.
	 */
	public boolean getCallStatus() {
		return isFirstCall;
	}

	public int getCpuMonitor() {
		return CpuMonitorFlag;
	}

	public int getCurFPS() {
		return curFPSFlg;
	}

	public int getDecoderType() {
		return decoderType;
	}

	public int getLocalCacheFlg() {
		return localCache;
	}

	public String getLocalCachePath() {
		return localCachePath;
	}

	public int getLocalCacheTimeLength() {
		return localCacheTimeLength;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public int getMaximumBitrate() {
		return maxBitrate;
	}

	public int getMaximumBitrateFlg() {
		return maxBitrateFlg;
	}

	public String getOutlogPath() {
		return outlogPath;
	}

	public int getOutlogType() {
		return outLogType;
	}

	public String getSourceFormat() {
		return sourceFormat;
	}

	public int getSourceFormatFlg() {
		return sourceFormatFlg;
	}

	public int getSubtlDisplayMode() {
		return subtlDisMode;
	}

	public int getVideoDecoderType() {
		return videoDecoderType;
	}

	public int getVideoRenderID() {
		return videoRenderID;
	}

	public String getVideoRenderType() {
		return videoRenderType;
	}

	public void setAudioDecoderType(int type) {
		audioDecoderType = type;
	}

	public void setAudioRenderID(int id) {
		audioRenderID = id;
	}

	public void setAudioRenderType(String type) {
		audioRenderType = type;
	}

	public void setCCFlg(int flag) {
		ccFlg = flag;
	}

	public void setCallStatus(boolean isCall) {
		isFirstCall = isCall;
	}

	public void setCpuMonitor(int cpu) {
		CpuMonitorFlag = cpu;
	}

	public void setCurFPS(int fps) {
		curFPSFlg = fps;
	}

	public void setDecoderType(int type) {
		decoderType = type;
	}

	public void setLocalCacheFlg(int flag) {
		localCache = flag;
	}

	public void setLocalCachePath(String value) {
		localCachePath = value;
	}

	public void setLocalCacheTimeLength(int length) {
		localCacheTimeLength = length;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	public void setMaximumBitrate(int bitrate) {
		maxBitrate = bitrate;
	}

	public void setMaximumBitrateFlg(int flag) {
		maxBitrateFlg = flag;
	}

	public void setOutlogPath(String value) {
		outlogPath = value;
	}

	public void setOutlogType(int type) {
		outLogType = type;
	}

	public void setSourceFormat(String type) {
		sourceFormat = type;
	}

	public void setSourceFormatFlg(int flag) {
		sourceFormatFlg = flag;
	}

	public void setSubtlDisplayMode(int mode) {
		subtlDisMode = mode;
	}

	public void setVideoDecoderType(int type) {
		videoDecoderType = type;
	}

	public void setVideoRenderID(int id) {
		videoRenderID = id;
	}

	public void setVideoRenderType(String type) {
		videoRenderType = type;
	}

}
