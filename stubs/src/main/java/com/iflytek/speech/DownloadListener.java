// Stand-in for the iFlytek speech SDK's com.iflytek.speech.DownloadListener: receives a
// downloaded password list (PassWord entries), or the error that stopped it.
package com.iflytek.speech;

import java.util.ArrayList;

public interface DownloadListener {
	void onData(ArrayList passwords);

	void onEnd(SpeechError error);
}
