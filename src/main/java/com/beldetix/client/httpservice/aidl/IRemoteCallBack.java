package com.beldetix.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteCallBack extends IInterface
{
	/**
	 * 回调，返回请求结果
	 * 
	 * @param blockParcel 请求结果的BlockParcel
	 * @param cacheKey 请求缓存的key
	 */
    public void onResponse(BlockParcel blockParcel, String cacheKey) throws RemoteException;
}
