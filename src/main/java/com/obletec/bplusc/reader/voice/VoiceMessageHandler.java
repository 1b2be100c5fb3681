/*
 * Turns the codes posted by RecognizerCallback into controller UI steps: -1 shows the SpeechError
 * in obj, 0 finishes, 1 shows input and 2 shows recognition. JSWebView.voiceSearchOpen is cleared
 * for every code except 1; other codes are ignored.
 */
package com.obletec.bplusc.reader.voice;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.web.JSWebView;
import com.iflytek.speech.SpeechError;

/**
 * 消息处理器
 * 
 */
class VoiceMessageHandler extends Handler {
	final ReaderNavigator controller;

	VoiceMessageHandler(ReaderNavigator controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		// 错误显示
		if (msg.what == -1) {
			SpeechError error = (SpeechError) msg.obj;
			controller.showError(error);

			// 重置语音搜索打开标志
			JSWebView.voiceSearchOpen = false;
		}
		// 识别成功
		else if (msg.what == 0) {
			controller.finishRecognition();

			// 重置语音搜索打开标志
			JSWebView.voiceSearchOpen = false;
		}
		// 开始接受语音
		else if (msg.what == 1) {
			controller.showInput();
		}
		// 识别结束
		else if (msg.what == 2) {
			controller.showRecognition();

			// 重置语音搜索打开标志
			JSWebView.voiceSearchOpen = false;
		}
	}
}
