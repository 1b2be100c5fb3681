/*
 * Reports the active network kind as short strings and checks for any connection, raising
 * SpeechError when Setting.checkNetwork is on and nothing is connected or connecting.
 */
package com.iflytek.msc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.iflytek.Setting;
import com.iflytek.speech.SpeechError;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Network utility class, encapsulte some network related operations.
 *
 */
public class NetUtil {
	/**
	 * Wi-Fi gives "wifi"; otherwise the lowercased extra info maps by prefix to uniwap, cmwap or
	 * ctwap, or is returned as is. Any exception, such as from a null extra info, is logged and
	 * the value reached so far returned.
	 */
	public static String getApnType(NetworkInfo networkInfo) {
		String result = "none";
		if (null == networkInfo) {
			return result;
		}
		try {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				result = "wifi";
			} else {
				String proxyHost = networkInfo.getExtraInfo().toLowerCase();
				if (TextUtils.isEmpty(proxyHost)) {
					result = "none";
				} else {
					if (proxyHost.startsWith("3gwap")
							|| proxyHost.startsWith("uniwap")) {
						result = "uniwap";
					} else if (proxyHost.startsWith("cmwap")) {
						result = "cmwap";
					} else if (proxyHost.startsWith("ctwap")) {
						result = "ctwap";
					} else {
						result = proxyHost;
					}
				}
			}
			return result;
		} catch (Exception ex) {
			MscLog.logThread(ex.toString());
		}
		return result;
	}

	/**
	 * Skipped when checking is disabled or the context is null; returns as soon as any network is
	 * connected or connecting, otherwise throws.
	 */
	public static void checkNetwork(Context c) throws SpeechError {
		if (!Setting.checkNetwork) {
			return;
		}

		if (null == c) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = manager.getAllNetworkInfo();
		if (null != infos && infos.length > 0) {
			Iterator<NetworkInfo> iterator = Arrays.asList(infos).iterator();
			while (iterator.hasNext()) {
				NetworkInfo info = iterator.next();
				if (info.isConnectedOrConnecting()) {
					return;
				}
			}
		}
		throw new SpeechError(1, 30000);
	}

	/**
	 * Wi-Fi and a null argument give "none"; other types give the subtype name and number joined
	 * by ';'.
	 */
	public static String getNetworkDetail(NetworkInfo networkInfo) {
		String result = "none";
		if(null == networkInfo){
			return result;
		}
		try {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				result = "none";
			} else {
				result = networkInfo.getSubtypeName()+";"+networkInfo.getSubtype();
			}
		} catch (Exception ex) {
			MscLog.logThread(ex.toString());
		}
		return result;
	}

}
