/*
 * Binder stub of the remote service. execute loads a NativeRequest class by name, sends it through
 * RequestManager with a CallBackForwarder, and keeps the request and remote callback so results
 * can be relayed. login starts LoginModel's auto-login with a LoginMessageHandler, which relays
 * status to the stored login callback. The three package-private fields are the state shared with
 * those two helpers.
 */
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

    MainServiceStub(MainService mainService)
    {
        callBack = new CallBackForwarder(this);
        // LoginMessageHandler implicitly uses Handler's no-argument constructor, which binds it to
        // the looper of the thread that builds this stub.
        handler = new LoginMessageHandler(this);
        service = mainService;
    }

    protected BlockParcel getBlockParcel(Bundle bundle)
    {
        if (currentRequest == null)
        {
        }
        return null;
    }

    @Override
    public String invoke(String remoteRequest, String cacheKey)
    {
        return null;
    }

    @Override
    public void execute(RemoteRequest remoteRequest, IRemoteCallBack remoteCallBack)
    {
        // An empty request name makes execute return without sending anything or calling back.
        if (!StringUtils.isEmpty(remoteRequest.getRequestName()))
        {
            // The class name is the native request package, a dot, then the request name: for
            // package "p.req" and name "Foo" it becomes "p.req.Foo".
            String className = (new StringBuilder()).append(HttpStorageUtils.getNativeRequestPackage()).append('.').append(remoteRequest.getRequestName()).toString();
            NativeRequest nativeRequest;
            try
            {
                // The class must be a NativeRequest with a public no-argument constructor; a
                // missing class, a failing constructor or a failed cast all end in the catch.
                nativeRequest = (NativeRequest)Class.forName(className).newInstance();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                nativeRequest = null;
            }
            // the requested class could not be instantiated
            if (nativeRequest == null)
            {
                return;
            }
            nativeRequest.setRequestParams(remoteRequest.getRequestParams());
            com.obletec.bplusc.httpservice.download.RequestManager.getInstance().sendRequest(nativeRequest, callBack);
            currentRequest = nativeRequest;
            callback = remoteCallBack;
        }
    }

    @Override
    public boolean isReady()
    {
        boolean ready = LoginModel.isSessionValid();
        AppLogger.info("MainService", (new StringBuilder()).append("MainService registerred=").append(ready).toString());
        return ready;
    }

    @Override
    public boolean login(IRemoteLoginCallBack remoteLoginCallBack)
    {
        // Stored before auto-login starts so the handler can reach it when status messages arrive.
        loginCallback = remoteLoginCallBack;
        return LoginModel.getInstance(service).autoLoginForStart(null, true, handler);
    }

    final MainService service;
    IRemoteCallBack callback;
    NativeRequest currentRequest;
    IRemoteLoginCallBack loginCallback;
}
