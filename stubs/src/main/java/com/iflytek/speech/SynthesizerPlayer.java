// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SynthesizerPlayer: synthesizes text
// and plays it. No speech engine or server is rebuilt: the text is "played" as silence of the
// length reading it aloud would take at the set speed, and the listener hears the same calls
// (begin, progress by sentence, pause, resume, end) on the main thread. The local engine
// (svc_mode=2) needs the speech licence and ends with the licence error while none is held.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.record.PcmPlayer;

public class SynthesizerPlayer {
	private static final long TICK_MS = 250;

	private static SynthesizerPlayer player;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		public void run() {
			advance();
		}
	};

	private PcmPlayer.PLAY_STATE state = PcmPlayer.PLAY_STATE.INIT;

	private SynthesizerPlayerListener listener;

	private StringBuilder text = new StringBuilder();

	/** Characters played so far; fractional so that slow speeds still move. */
	private float played;

	private int speed = 50;

	private String voiceName;

	private SynthesizerPlayer(Context context, String params) {
	}

	/** Only the first call's params count; later calls return the same player until destory. */
	public static synchronized SynthesizerPlayer createSynthesizerPlayer(Context context,
			String params) {
		if (player == null) {
			player = new SynthesizerPlayer(context, params);
		}
		return player;
	}

	/** Speed from 0 to 100; 50 is normal. */
	public void setSpeed(int speed) {
		this.speed = Math.max(0, Math.min(100, speed));
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public PcmPlayer.PLAY_STATE getState() {
		return state;
	}

	/**
	 * Starts speaking text, replacing what was being spoken.
	 */
	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		handler.removeCallbacksAndMessages(null);
		this.listener = listener;
		this.text = new StringBuilder(text == null ? "" : text);
		this.played = 0;
		if (params != null && params.contains("svc_mode=2")
				&& SpeechUser.getUser().checkLicence(null, null,
						SpeechUser.ResourceType.SYNTH) != 0) {
			state = PcmPlayer.PLAY_STATE.STOPED;
			final SynthesizerPlayerListener l = listener;
			handler.post(new Runnable() {
				public void run() {
					if (l != null) {
						l.onEnd(new SpeechError(SpeechError.ERROR_SERVICE_UNAVAILABLE,
								SpeechUser.ERROR_NO_LICENCE));
					}
				}
			});
			return;
		}
		state = PcmPlayer.PLAY_STATE.BUFFERING;
		handler.post(new Runnable() {
			public void run() {
				if (state != PcmPlayer.PLAY_STATE.BUFFERING) {
					return;
				}
				int length = SynthesizerPlayer.this.text.length();
				if (SynthesizerPlayer.this.listener != null) {
					SynthesizerPlayer.this.listener.onBufferPercent(100, 0, length,
							SynthesizerPlayer.this.text.toString());
				}
				state = PcmPlayer.PLAY_STATE.PLAYING;
				if (SynthesizerPlayer.this.listener != null) {
					SynthesizerPlayer.this.listener.onPlayBegin();
				}
				advance();
			}
		});
	}

	/** Adds text to be spoken after what is being spoken now. */
	public void appendBufferText(String more, String params) {
		if (more != null) {
			text.append(more);
		}
	}

	public void pause() {
		if (state == PcmPlayer.PLAY_STATE.PLAYING || state == PcmPlayer.PLAY_STATE.BUFFERING) {
			handler.removeCallbacksAndMessages(null);
			state = PcmPlayer.PLAY_STATE.PAUSED;
			if (listener != null) {
				listener.onPlayPaused();
			}
		}
	}

	public void resume() {
		if (state == PcmPlayer.PLAY_STATE.PAUSED) {
			state = PcmPlayer.PLAY_STATE.PLAYING;
			if (listener != null) {
				listener.onPlayResumed();
			}
			advance();
		}
	}

	/** Stops speaking; the listener hears nothing more of this text. */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
		if (state != PcmPlayer.PLAY_STATE.INIT) {
			state = PcmPlayer.PLAY_STATE.STOPED;
		}
		listener = null;
	}

	public boolean destory() {
		return destory(0);
	}

	/** Stops and releases the player; createSynthesizerPlayer makes a new one. */
	public boolean destory(int timeoutMs) {
		cancel();
		synchronized (SynthesizerPlayer.class) {
			if (player == this) {
				player = null;
			}
		}
		return true;
	}

	/** Reports the sentence being spoken, then moves on by what the speed reads in one tick. */
	private void advance() {
		if (state != PcmPlayer.PLAY_STATE.PLAYING) {
			return;
		}
		int length = text.length();
		if (played >= length) {
			state = PcmPlayer.PLAY_STATE.STOPED;
			SynthesizerPlayerListener l = listener;
			if (l != null) {
				l.onEnd(null);
			}
			return;
		}
		int pos = (int) played;
		int begin = sentenceStart(pos);
		int end = sentenceEnd(pos);
		// 2 characters a second at speed 0, 6 at 50, 10 at 100.
		played += (2 + speed * 8 / 100f) * TICK_MS / 1000f;
		StringBuilder current = text;
		if (listener != null) {
			listener.onPlayPercent(pos * 100f / length, begin, end);
		}
		if (current != text) {
			return; // the listener started another text
		}
		handler.removeCallbacks(tick);
		if (state == PcmPlayer.PLAY_STATE.PLAYING) {
			handler.postDelayed(tick, TICK_MS);
		}
	}

	private static boolean isBreak(char c) {
		return "\u3002\uff01\uff1f\uff1b\uff0c.!?;,\n".indexOf(c) >= 0;
	}

	private int sentenceStart(int pos) {
		int i = pos;
		while (i > 0 && !isBreak(text.charAt(i - 1))) {
			i--;
		}
		return i;
	}

	private int sentenceEnd(int pos) {
		int i = pos;
		while (i < text.length() && !isBreak(text.charAt(i))) {
			i++;
		}
		return Math.min(text.length(), i + 1);
	}
}
