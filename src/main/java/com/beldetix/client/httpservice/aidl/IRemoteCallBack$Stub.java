/*
 * Receiving side of the IRemoteCallBack binder interface: a subclass implements onResponse, and
 * onTransact unpacks incoming calls into it. asInterface turns a binder into a callable
 * IRemoteCallBack, returning the in-process object when queryLocalInterface finds one and a
 * RemoteCallBackProxy wrapper otherwise; a null binder yields null.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteCallBack$Stub extends Binder implements
		IRemoteCallBack {

	public IRemoteCallBack$Stub() {
		this.attachInterface(this,
				"com.beldetix.client.httpservice.aidl.IRemoteCallBack");
	}

	public static IRemoteCallBack asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iInterface = obj
				.queryLocalInterface("com.beldetix.client.httpservice.aidl.IRemoteCallBack");
		if (iInterface != null && iInterface instanceof IRemoteCallBack) {
			return (IRemoteCallBack) iInterface;
		}
		return new RemoteCallBackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result;
		BlockParcel blockParcel;
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.beldetix.client.httpservice.aidl.IRemoteCallBack");
			result = true;
			break;
		}
		case 1: {
			data.enforceInterface("com.beldetix.client.httpservice.aidl.IRemoteCallBack");
			// A leading int flags whether a BlockParcel follows; zero yields null, and the cache
			// key string is read only after the parcel body.
			blockParcel = data.readInt() != 0 ? (BlockParcel) BlockParcel.CREATOR
					.createFromParcel(data) : null;
			this.onResponse(blockParcel, data.readString());
			reply.writeNoException();
			result = true;
			break;
		}
		default: {
			result = super.onTransact(code, data, reply, flags);
			break;
		}
		}
		return result;
	}
}
