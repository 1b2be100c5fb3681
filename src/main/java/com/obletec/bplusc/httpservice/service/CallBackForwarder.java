package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.beldetix.client.httpservice.aidl.BlockParcel;
import com.beldetix.client.httpservice.aidl.ICallBack;

class CallBackForwarder
    implements ICallBack
{

    CallBackForwarder(MainServiceStub servicestub)
    {
        owner = servicestub;
    }

    @Override
    public void onResult(String s, BlockParcel blockparcel, Bundle bundle)
    {
        try
        {
            owner.callback.onResponse(owner.getBlockParcel(bundle), s);
            return;
        }
        catch (RemoteException remoteexception)
        {
            remoteexception.printStackTrace();
        }
    }

    final MainServiceStub owner;
}
