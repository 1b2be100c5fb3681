// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SynthesizerPlayer: synthesizes text
// and plays it. The synthesis is handed on to Android's own android.speech.tts.TextToSpeech: the
// text is spoken sentence by sentence at the set speed (speech rate) and voice (pitch), and its
// UtteranceProgressListener drives the same listener calls the SDK makes (begin, progress by
// sentence, pause, resume, end) on the main thread. Pause stops the engine and resume speaks the
// current sentence again. Until the engine has started the text waits (BUFFERING); an engine
// that fails to start or to speak ends the text with the SDK's connect error, which the readers
// already handle. The local engine (svc_mode=2) needs the speech licence and ends with the
// licence error while none is held.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.iflytek.record.PcmPlayer;

public class SynthesizerPlayer {
	/** SDK error code for a speech service that can't be reached: the engine didn't start or speak. */
	private static final int ERROR_ENGINE = 10202;

	private static SynthesizerPlayer player;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final TextToSpeech tts;

	/** Whether the engine started: null while it is starting. */
	private Boolean ready;

	private PcmPlayer.PLAY_STATE state = PcmPlayer.PLAY_STATE.INIT;

	private SynthesizerPlayerListener listener;

	private StringBuilder text = new StringBuilder();

	/** Start of the sentence being spoken; it moves on when the engine is done with it. */
	private int position;

	/** End of the sentence being spoken. */
	private int sentenceEnd;

	/** Id of the utterance being spoken; callbacks for any other are stale and ignored. */
	private String utteranceId;

	private int serial;

	private int speed = 50;

	private String voiceName;

	private SynthesizerPlayer(Context context, String params) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		tts = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
			public void onInit(final int status) {
				onMain(new Runnable() {
					public void run() {
						ready = status == TextToSpeech.SUCCESS;
						if ((state == PcmPlayer.PLAY_STATE.BUFFERING
								|| state == PcmPlayer.PLAY_STATE.PLAYING) && utteranceId == null) {
							speakCurrent();
						}
					}
				});
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(final String id) {
				onMain(new Runnable() {
					public void run() {
						started(id);
					}
				});
			}

			@Override
			public void onDone(final String id) {
				onMain(new Runnable() {
					public void run() {
						if (id != null && id.equals(utteranceId)) {
							utteranceId = null;
							position = sentenceEnd;
							speakCurrent();
						}
					}
				});
			}

			@Override
			public void onError(String id) {
				onError(id, TextToSpeech.ERROR);
			}

			@Override
			public void onError(final String id, int errorCode) {
				onMain(new Runnable() {
					public void run() {
						if (id != null && id.equals(utteranceId)) {
							fail();
						}
					}
				});
			}
		});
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
		stopEngine();
		this.listener = listener;
		this.text = new StringBuilder(text == null ? "" : text);
		this.position = 0;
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
				if (state == PcmPlayer.PLAY_STATE.BUFFERING && utteranceId == null) {
					speakCurrent();
				}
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
			stopEngine();
			state = PcmPlayer.PLAY_STATE.PAUSED;
			if (listener != null) {
				listener.onPlayPaused();
			}
		}
	}

	/** Goes on from the start of the sentence that was being spoken. */
	public void resume() {
		if (state == PcmPlayer.PLAY_STATE.PAUSED) {
			state = PcmPlayer.PLAY_STATE.PLAYING;
			if (listener != null) {
				listener.onPlayResumed();
			}
			if (state == PcmPlayer.PLAY_STATE.PLAYING && utteranceId == null) {
				speakCurrent();
			}
		}
	}

	/** Stops speaking; the listener hears nothing more of this text. */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
		stopEngine();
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
		tts.shutdown();
		synchronized (SynthesizerPlayer.class) {
			if (player == this) {
				player = null;
			}
		}
		return true;
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	private void stopEngine() {
		if (utteranceId != null) {
			utteranceId = null;
			tts.stop();
		}
	}

	/** Hands the sentence at position to the engine, or ends when the text is all spoken. */
	private void speakCurrent() {
		if (ready == null) {
			return; // speaks once the engine has started
		}
		if (!ready) {
			fail();
			return;
		}
		int length = text.length();
		if (position >= length) {
			state = PcmPlayer.PLAY_STATE.STOPED;
			SynthesizerPlayerListener l = listener;
			if (l != null) {
				l.onEnd(null);
			}
			return;
		}
		sentenceEnd = sentenceEnd(position);
		// speed 0..100 maps to half to twice the normal rate, 50 being normal.
		tts.setSpeechRate((float) Math.pow(2, (speed - 50) / 50.0));
		// The readers pair "xiaoyan" and "vixy" with the female voice and the others with the male.
		tts.setPitch("xiaoyan".equals(voiceName) || "vixy".equals(voiceName) ? 1.15f : 0.8f);
		String id = String.valueOf(++serial);
		utteranceId = id;
		if (tts.speak(text.substring(position, sentenceEnd), TextToSpeech.QUEUE_FLUSH, null,
				id) != TextToSpeech.SUCCESS && id.equals(utteranceId)) {
			fail();
		}
	}

	/** The engine began a sentence: the first one begins playing; each reports its progress. */
	private void started(String id) {
		if (id == null || !id.equals(utteranceId)) {
			return;
		}
		int length = text.length();
		if (state == PcmPlayer.PLAY_STATE.BUFFERING) {
			state = PcmPlayer.PLAY_STATE.PLAYING;
			if (listener != null) {
				listener.onBufferPercent(100, 0, length, text.toString());
			}
			if (listener != null && id.equals(utteranceId)) {
				listener.onPlayBegin();
			}
		}
		if (listener != null && id.equals(utteranceId)) {
			listener.onPlayPercent(position * 100f / length, position, sentenceEnd);
		}
	}

	private void fail() {
		utteranceId = null;
		state = PcmPlayer.PLAY_STATE.STOPED;
		SynthesizerPlayerListener l = listener;
		if (l != null) {
			l.onEnd(new SpeechError(SpeechError.ERROR_SERVICE_UNAVAILABLE, ERROR_ENGINE));
		}
	}

	private static boolean isBreak(char c) {
		return "\u3002\uff01\uff1f\uff1b\uff0c.!?;,\n".indexOf(c) >= 0;
	}

	private int sentenceEnd(int pos) {
		int i = pos;
		while (i < text.length() && !isBreak(text.charAt(i))) {
			i++;
		}
		return Math.min(text.length(), i + 1);
	}
}
