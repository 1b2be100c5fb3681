/*
 * Runs speaker registration ("train"), verification and identification through one shared session,
 * and fetches password lists by type. Callers create the single instance with createVerifier
 * before getVerifier returns it. Each verify-style call builds a new VerifierController in mscer,
 * which stopRecord later stops. Password lookups check passwordCache for the type first and
 * otherwise start a download whose callback receives this verifier and the type.
 */
package com.iflytek.speech;

import android.content.Context;

import com.iflytek.msc.engine.MscEngine;
import com.iflytek.msc.engine.VerifierController;
import com.iflytek.msc.session.MscSession;
import com.iflytek.msc.util.MscLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音验证。
 * <p>
 * 提供注册、验证接口；提供密码列表的下载。
 * </p>
 */
public class SpeechVerifier extends MscSession {
	private static SpeechVerifier instance = null;

	HashMap passwordCache = null;

	/**
	 * Decodes the bytes as gb2312 and splits on CRLF. Each line whose colon is past index 0 yields
	 * a password: the id runs from index 4 up to the colon and the text follows it. For example,
	 * "abcd12:hello" gives id "12" and text "hello". Any exception, including a colon at index 1
	 * to 3, makes the whole result null rather than a partial list.
	 */
	final ArrayList parsePasswords(byte[] data, String pwdt) {
		ArrayList passwords = null;
		try {
			int pwEnd;
			passwords = new ArrayList();
			String pwData = new String(data, "gb2312");
			String[] pwLines = pwData.split("\r\n");
			for (int i = 0; i < pwLines.length; ++i) {
				pwEnd = pwLines[i].indexOf(":");
				if (pwEnd <= 0) {
					continue;
				}
				PassWord pw = new PassWord();
				pw.pwdt = pwdt;
				pw.pwid = pwLines[i].substring(4, pwEnd);
				pw.pwtext = pwLines[i].substring(pwEnd + 1);
				passwords.add(pw);
			}
		} catch (Exception e) {
			passwords = null;
		}
		return passwords;
	}

	private void startVerify(String idName, String type, String verifyStr,
			VerifierListener listener) {
		// When the session is unavailable, the listener gets error 19/30000 at once and no
		// controller is created.
		if (!isAvaible()) {
			VerifierCallback verifyCb = new VerifierCallback(listener);
			verifyCb.onEnd(null, new SpeechError(19, 30000));
			return;
		}
		// Each start replaces mscer, so stopRecord acts only on the most recent controller.
		this.mscer = new VerifierController(context);
		((VerifierController) this.mscer).start(idName, type, verifyStr,
				new VerifierCallback(listener));
		MscLog.logThread("MscVerifier, startVerify mscer = " + mscer);
	}

	/**
	 * 创建。
	 * 
	 * @param context
	 *            上下文对象
	 * @param initialiseParams
	 *            初始化参数，由键值对组成，使用逗号分隔，如:"appid=12345678"
	 */
	public static SpeechVerifier createVerifier(Context context,
			final String initialiseParams) {
		// Only the first call's context and parameters are used; later calls return the existing
		// instance unchanged.
		if (instance == null) {
			instance = new SpeechVerifier(context, initialiseParams);
		}
		return instance;
	}

	/**
	 * 获取验证对象实例。
	 * 
	 */
	public static SpeechVerifier getVerifier() {
		return instance;
	}

	/**
	 * 销毁。
	 */
	@Override
	protected boolean destroy() {
		boolean result = true;
		if (instance != null) {
			// The instance is cleared only if the engine release succeeds; otherwise later calls
			// keep getting the old instance.
			result = MscEngine.release();
			if (result) {
				instance = null;
			}
		}
		return result;
	}

	public void getPasswordList(final Context context,
			DownloadListener listener, String pwdt) {
		// A cached list is handed to the listener synchronously on the caller's thread, and
		// nothing is downloaded.
		if (passwordCache != null) {
			ArrayList password = (ArrayList) passwordCache.get(pwdt);
			if (password != null) {
				if (listener != null)
					listener.onData(password);
				return;
			}
		}
		PasswordCallback dlpwCb = new PasswordCallback(this, pwdt, listener);
		// Requests gb2312 results, which matches the charset parsePasswords decodes with.
		String params = "rse=gb2312,sub=ivp,pwdt=" + pwdt;
		new DataDownloader().downloadData(context, dlpwCb, params);
	}

	/**
	 * 使用默认身份验证模型对音频数据进行身份验证。
	 * 
	 * @param vstr
	 *            因子
	 * @param listener
	 *            相应事件监听。
	 */
	public void identify(String idName, String vstr, VerifierListener listener) {
		startVerify(idName, "identify", vstr, listener);
	}

	/**
	 * 使用音频数据进行注册训练。
	 * 
	 * @param vstr
	 *            因子
	 * @param listener
	 *            相应事件监听。
	 */
	public void register(String idName, String vstr, VerifierListener listener) {
		// Registration is sent to the controller as type "train".
		startVerify(idName, "train", vstr, listener);
	}

	/**
	 * 停止录音并等待后续处理。
	 */
	public void stopRecord() {
		// Does nothing when no verification has been started.
		if (this.mscer != null) {
			((VerifierController) this.mscer).stop();
		}
	}

	/**
	 * 使用默认身份验证模型对音频数据进行身份验证。
	 * 
	 * @param vstr
	 *            因子
	 * @param listener
	 *            相应事件监听。
	 */
	public void verify(String idName, String vstr, VerifierListener listener) {
		startVerify(idName, "verify", vstr, listener);
	}

	private SpeechVerifier(Context context, final String initialiseParams) {
		super(context, initialiseParams);
	}

}
