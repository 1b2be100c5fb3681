/*
 * Receiving side of IRemoteLoginCallBack: onTransact decodes transaction 1 into onLoginStatus and
 * transaction 2 into onLoginResult, reading arguments in exactly the order
 * RemoteLoginCallBackProxy writes them. asInterface returns the in-process object when
 * queryLocalInterface finds one, and otherwise wraps the binder in RemoteLoginCallBackProxy; a
 * null binder yields null.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteLoginCallBack$Stub extends Binder implements
		IRemoteLoginCallBack {

	public IRemoteLoginCallBack$Stub() {
		this.attachInterface(this,
				"com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack");
	}

	public static IRemoteLoginCallBack asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iInterface = obj
				.queryLocalInterface("com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack");
		if (iInterface != null && iInterface instanceof IRemoteLoginCallBack) {
			return (IRemoteLoginCallBack) iInterface;
		}
		return new RemoteLoginCallBackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result;
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack");
			result = true;
			break;
		}
		case 1: {
			data.enforceInterface("com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack");
			// Booleans travel as ints, any non-zero value meaning true; isOnline is read before
			// modeType.
			this.onLoginStatus(data.readInt() != 0, data.readInt());
			reply.writeNoException();
			result = true;
			break;
		}
		case 2: {
			data.enforceInterface("com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack");
			// Java evaluates these arguments left to right, matching the writer's order of
			// nickname, headUrl, success flag, then msg.
			this.onLoginResult(data.readString(), data.readString(),
					data.readInt() != 0, data.readString());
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
