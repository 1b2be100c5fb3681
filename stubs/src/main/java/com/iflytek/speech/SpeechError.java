// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechError: the error a speech
// session ends with, an error type (what went wrong) and the service's error code.
package com.iflytek.speech;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	/** No network connection. */
	public static final int ERROR_NO_NETWORK = 1;
	/** The network failed or timed out while recognizing. */
	public static final int ERROR_NETWORK = 2;
	/** Nothing was recognized: no speech was heard, or no phrase matched it. */
	public static final int ERROR_NO_MATCH = 5;
	/** The phone's recognizer can't do the work (none installed, no microphone, no permission). */
	public static final int ERROR_SERVICE_UNAVAILABLE = 18;
	/** Another session is running. */
	public static final int ERROR_ENGINE_BUSY = 19;

	private final int errorType;
	private final int errorCode;

	public SpeechError(int errorType, int errorCode) {
		super(describe(errorType) + " (" + errorCode + ")");
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return describe(errorType);
	}

	private static String describe(int type) {
		switch (type) {
		case ERROR_NO_NETWORK:
			return "no network connection";
		case ERROR_NETWORK:
			return "network error";
		case ERROR_NO_MATCH:
			return "no match";
		case ERROR_SERVICE_UNAVAILABLE:
			return "speech service unavailable";
		case ERROR_ENGINE_BUSY:
			return "speech engine busy";
		default:
			return "speech error " + type;
		}
	}
}
