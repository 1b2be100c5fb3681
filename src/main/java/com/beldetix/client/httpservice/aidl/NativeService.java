package com.beldetix.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

/**
 * 本地请求接口
 * 
 *
 */
public interface NativeService {
	/**
	 * 判断服务是否就绪
	 * 
	 * @return 服务是否就绪
	 */
	public boolean isReady();

	/**
	 * 异步执行NativeRequest请求
	 * 
	 * @param nativeRequest 请求的NativeRequest
	 * @param callBack 请求结果回调接口
	 */
	public void requestAsync(NativeRequest nativeRequest, ICallBack callBack);

	/**
	 * 同步执行NativeRequest请求
	 * 
	 * @param nativeRequest 请求的NativeRequest
	 * @param callBack 请求结果回调接口
	 */
	public void request(NativeRequest nativeRequest, ICallBack callBack);

	/**
	 * 释放资源
	 */
	public void release();
}
