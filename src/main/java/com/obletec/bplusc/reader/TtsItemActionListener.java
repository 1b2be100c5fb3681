package com.obletec.bplusc.reader;

/**
 * Voice clicks call onItemChange; engine toggles and select clicks call onItemSelect.
 */
public interface TtsItemActionListener {
	/**
	 * change tts model
	 * 
	 * @param which
	 *            which voice model
	 */
	void onItemChange(ReaderButton which);

	/**
	 * select text to speech
	 * 
	 * @param which
	 *            which text to speech model
	 */
	void onItemSelect(ReaderButton which);
}
