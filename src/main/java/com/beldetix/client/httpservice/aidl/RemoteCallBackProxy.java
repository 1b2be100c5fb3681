/*
 * Sends an IRemoteCallBack's onResponse to a callback object in another process, by writing the
 * arguments into a binder transaction and rethrowing any exception the other side reports.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of an IRemoteCallBack in another process: forwards onResponse through the
 * binder.
 */
class RemoteCallBackProxy implements IRemoteCallBack {
	private IBinder binder;

	RemoteCallBackProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public void onResponse(BlockParcel blockParcel, String cacheKey) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The receiving side must read the token, a presence flag of 1 or 0, the parcel's
			// fields when present, and then cacheKey, in this same order.
			data.writeInterfaceToken("com.beldetix.client.httpservice.aidl.IRemoteCallBack");
			if (blockParcel != null) {
				data.writeInt(1);
				blockParcel.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeString(cacheKey);
			binder.transact(1, data, reply, 0);
			// Rethrows an exception that the remote onResponse reported in the reply; the finally
			// block recycles both parcels either way.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}
}
