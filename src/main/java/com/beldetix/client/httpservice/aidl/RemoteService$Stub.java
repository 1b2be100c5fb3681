/*
 * Receiving side of RemoteService: onTransact checks the interface token, decodes the arguments
 * for each code, calls the subclass method and writes its result after a no-exception marker.
 * Codes map as 1 execute, 2 isReady, 3 invoke and 4 login; unknown codes fall through to Binder.
 * asBinder returns the stub itself, so it can be handed out directly as the service's binder.
 */
package com.beldetix.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteService$Stub extends Binder implements
		RemoteService {

	public RemoteService$Stub() {
		this.attachInterface(this,
				"com.beldetix.client.httpservice.aidl.RemoteService");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result;
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.beldetix.client.httpservice.aidl.RemoteService");
			result = true;
			break;
		}
		case 2: {
			data.enforceInterface("com.beldetix.client.httpservice.aidl.RemoteService");
			boolean ready = this.isReady();
			reply.writeNoException();
			// The result follows the no-exception marker as an int, 1 for true and 0 for false.
			reply.writeInt(ready ? 1 : 0);
			result = true;
			break;
		}
		case 4: {
			data.enforceInterface("com.beldetix.client.httpservice.aidl.RemoteService");
			// A null binder in the parcel becomes a null callback, since asInterface returns null
			// for it.
			boolean ret = this.login(IRemoteLoginCallBack$Stub
					.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(ret ? 1 : 0);
			result = true;
			break;
		}
		case 3: {
			data.enforceInterface("com.beldetix.client.httpservice.aidl.RemoteService");
			String invoke = this
					.invoke(data.readString(), data.readString());
			reply.writeNoException();
			reply.writeString(invoke);
			result = true;
			break;
		}

		case 1: {
			data.enforceInterface("com.beldetix.client.httpservice.aidl.RemoteService");
			RemoteRequest remoteRequest;
			if (0 != data.readInt()) {
				remoteRequest = (RemoteRequest) RemoteRequest.CREATOR.createFromParcel(data);
			} else {
				remoteRequest = null;
			}
			IRemoteCallBack callBack = IRemoteCallBack$Stub.asInterface(data
					.readStrongBinder());
			execute(remoteRequest, callBack);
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
