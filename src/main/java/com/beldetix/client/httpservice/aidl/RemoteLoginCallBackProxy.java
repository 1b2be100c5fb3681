/*
 * Sending side of IRemoteLoginCallBack: each method packs its arguments behind the interface
 * token, calls transact on the held binder with the code the stub dispatches on, and waits for the
 * reply.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {
	private IBinder binder;

	RemoteLoginCallBackProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public void onLoginStatus(boolean isOnline, int modeType)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack");
			data.writeInt(isOnline ? 1 : 0);
			data.writeInt(modeType);
			// Flags 0 makes this a blocking two-way call; readException then rethrows any
			// exception the receiver reported.
			binder.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Both parcels go back to the pool in finally, even when transact or readException
			// throws.
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void onLoginResult(String nickname, String headUrl,
			boolean isSuccess, String msg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack");
			data.writeString(nickname);
			data.writeString(headUrl);
			data.writeInt(isSuccess ? 1 : 0);
			data.writeString(msg);
			binder.transact(2, data, reply, 0);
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
