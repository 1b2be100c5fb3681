// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SynthesizerPlayerListener: progress of
// text being synthesized and played. Percentages run from 0 to 100; beginPos and endPos mark the
// segment of the text being played.
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos, String info);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayResumed();

	void onPlayPercent(float percent, int beginPos, int endPos);

	/** error is null when the whole text was played. */
	void onEnd(SpeechError error);
}
