package com.beldetix.client.httpservice.aidl;

import android.os.Bundle;

/**
 * 回调接口
 * 
 *
 */
public interface ICallBack {
	/**
	 * 回调，返回请求结果
	 * 
	 * @param requestKey 请求缓存的key
	 * @param response 请求结果的BlockParcel
	 * @param userDatas 额外绑定的数据
	 */
	public void onResult(String requestKey, BlockParcel response, Bundle userDatas);
}
