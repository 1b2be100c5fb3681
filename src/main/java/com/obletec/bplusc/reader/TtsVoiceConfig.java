package com.obletec.bplusc.reader;

/**
 * this class is tts voice model
 * 
 * 
 */
public class TtsVoiceConfig {
	/**
	 * voice id
	 */
	private String voiceId;

	/**
	 * voice language
	 */
	private String language;

	/**
	 * voice label
	 */
	private String label;

	/**
	 * voice speed
	 */
	private int speed;

	/**
	 * voice volume
	 */
	private int volume;

	/**
	 * set voice id
	 * 
	 * @param voiceId
	 *            input voiceid
	 */
	public void setVoiceId(String voiceId) {
		// Strings stay null and numbers stay 0 until their setters run.
		this.voiceId = voiceId;
	}

	/**
	 * return voice speed
	 * 
	 * @return voice speed
	 */
	public int getSpeed() {
		return speed;
	}

	/**
	 * get voice id
	 * 
	 * @return voice id
	 */
	public String getVoiceId() {
		return voiceId;
	}

	/**
	 * set voice speed
	 * 
	 * @param speed
	 *            voice speed
	 */
	public void setSpeed(int speed) {
		// Any int is stored; no range is checked here.
		this.speed = speed;
	}

	/**
	 * set voice volume
	 * 
	 * @param volume
	 *            voice volume
	 */
	public void setVolume(int volume) {
		// Any int is stored; no range is checked here.
		this.volume = volume;
	}

	/**
	 * 获取音量
	 * 
	 * @return 音量值
	 */
	public int getVolume() {
		return volume;
	}

	/**
	 * set voice language
	 * 
	 * @param lang
	 *            voice language
	 */
	public void setLanguage(String lang) {
		// Language and label are stored as given, with no check for null or empty values.
		this.language = lang;
	}

	/**
	 * set voice label
	 * 
	 * @param label
	 *            voice label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * get voice language
	 * 
	 * @return voice language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * return voice label
	 * 
	 * @return voice label
	 */
	public String getLabel() {
		return label;
	}
}
