/*
 * Binder interface of the service: readiness check, request execution with a result callback,
 * string-returning invoke, and login reporting through a callback.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.IInterface;

public interface RemoteService extends IInterface {

	/**
	 * 判断服务是否就绪
	 * 
	 * @return 服务是否就绪
	 */
	public boolean isReady();

	/**
	 * 执行RemoteRequest请求
	 * 
	 * @param remoteRequest
	 *            请求的RemoteRequest
	 */
	public void execute(RemoteRequest remoteRequest, IRemoteCallBack callBack);

	/**
	 * 执行请求，返回字符串结果
	 */
	public String invoke(String remoteRequest, String cacheKey);

	/**
	 * 登录
	 */
	public boolean login(IRemoteLoginCallBack loginCallBack);
}
