/*
 * Callback interface for login updates: online status with a mode number, and a login outcome with
 * nickname, head URL, success flag and message.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteLoginCallBack extends IInterface {
	/**
	 * 返回登录状态
	 */
	public void onLoginStatus(boolean isOnline, int modeType)
			throws RemoteException;

	/**
	 * 返回登录结果
	 */
	public void onLoginResult(String nickname, String headUrl,
			boolean isSuccess, String msg) throws RemoteException;
}
