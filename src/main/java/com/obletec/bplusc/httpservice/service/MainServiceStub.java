package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.beldetix.client.httpservice.aidl.BlockParcel;
import com.beldetix.client.httpservice.aidl.ICallBack;
import com.beldetix.client.httpservice.aidl.IRemoteCallBack;
import com.beldetix.client.httpservice.aidl.IRemoteLoginCallBack;
import com.beldetix.client.httpservice.aidl.RemoteRequest;
import com.beldetix.client.httpservice.aidl.RemoteService$Stub;

class MainServiceStub extends RemoteService$Stub
{

    private ICallBack callBack;
    private Handler handler;

    MainServiceStub(MainService mainservice)
    {
        callBack = new CallBackForwarder(this);
        handler = new LoginMessageHandler(this);
        service = mainservice;
    }

    protected BlockParcel getBlockParcel(Bundle bundle)
    {
        if (currentRequest == null)
        {
        }
        return null;
    }

    @Override
    public String invoke(String s, String s1)
    {
        return null;
    }

    @Override
    public void execute(RemoteRequest remoterequest, IRemoteCallBack iremotecallback)
    {
        if (!StringUtils.isEmpty(remoterequest.getRequestName()))
        {
            String s = (new StringBuilder()).append(HttpStorageUtils.getNativeRequestPackage()).append('.').append(remoterequest.getRequestName()).toString();
            NativeRequest nativerequest;
            try
            {
                nativerequest = (NativeRequest)Class.forName(s).newInstance();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                nativerequest = null;
            }
            // the requested class could not be instantiated
            if (nativerequest == null)
            {
                return;
            }
            nativerequest.setRequestParams(remoterequest.getRequestParams());
            com.obletec.bplusc.httpservice.download.RequestManager.getInstance().sendRequest(nativerequest, callBack);
            currentRequest = nativerequest;
            callback = iremotecallback;
        }
    }

    @Override
    public boolean isReady()
    {
        boolean flag = LoginModel.isSessionValid();
        AppLogger.info("MainService", (new StringBuilder()).append("MainService registerred=").append(flag).toString());
        return flag;
    }

    @Override
    public boolean login(IRemoteLoginCallBack iremotelogincallback)
    {
        loginCallback = iremotelogincallback;
        return LoginModel.getInstance(service).autoLoginForStart2(null, true, handler);
    }

    final MainService service;
    IRemoteCallBack callback;
    NativeRequest currentRequest;
    IRemoteLoginCallBack loginCallback;
}
