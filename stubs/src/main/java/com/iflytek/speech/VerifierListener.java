// Stand-in for the iFlytek speech SDK's com.iflytek.speech.VerifierListener: the end of a
// voiceprint registration or verification.
package com.iflytek.speech;

public interface VerifierListener {
	/** error is null when it succeeded. */
	void onEnd(String result, SpeechError error);
}
