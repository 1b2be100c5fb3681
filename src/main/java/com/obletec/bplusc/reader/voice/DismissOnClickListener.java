package com.obletec.bplusc.reader.voice;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.obletec.bplusc.web.JSWebView;
import com.iflytek.speech.SpeechRecognizer;

/**
 * 对话框类
 *
 */
public class DismissOnClickListener extends Dialog
{	
	private SpeechRecognizer recognizer = null;
	
	public DismissOnClickListener(final Context context, final int theme, final SpeechRecognizer recognizer) 
	{
		super(context, theme);
		this.recognizer = recognizer;
	}

	/**
	 * Back key cancels the running recognizer, if any, and clears JSWebView.voiceSearchOpen, then
	 * still dispatches normally so the dialog handles back as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int key = event.getKeyCode();
		if (key == KeyEvent.KEYCODE_BACK)
		{
			if (null != recognizer)
			{
				recognizer.cancel();
			}
			JSWebView.voiceSearchOpen = false;
		}
		return super.dispatchKeyEvent(event);
	}
	
}
