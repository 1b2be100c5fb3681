/*
 * Relays request results to the remote client: onResult asks the owning MainServiceStub to build a
 * parcel from the bundle and passes it, with the result code, to the stub's current remote
 * callback.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.beldetix.client.httpservice.aidl.BlockParcel;
import com.beldetix.client.httpservice.aidl.ICallBack;

class CallBackForwarder
    implements ICallBack
{

    CallBackForwarder(MainServiceStub stub)
    {
        owner = stub;
    }

    @Override
    public void onResult(String resultCode, BlockParcel blockParcel, Bundle bundle)
    {
        try
        {
            // The blockParcel argument is not forwarded; the parcel comes from
            // owner.getBlockParcel instead.
            owner.callback.onResponse(owner.getBlockParcel(bundle), resultCode);
            return;
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    final MainServiceStub owner;
}
