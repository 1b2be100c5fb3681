package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.beldetix.client.httpservice.aidl.ICallBack;

/**
 * Sends the requests of the main service to the server, one after another on a worker thread:
 * each goes to a ResponseHandler, which posts it and hands the result to its callback.
 */
public class RequestManager {

    private static RequestManager instance;

    private final Handler workerHandler;

    private RequestManager() {
        HandlerThread thread = new HandlerThread("RequestManager");
        thread.start();
        workerHandler = new Handler(thread.getLooper(), new ResponseHandler());
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** Queues the request; the callback hears its result. */
    public void sendRequest(NativeRequest request, ICallBack callback) {
        Message msg = workerHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("reqInfo", request);
        msg.setData(bundle);
        msg.obj = callback;
        workerHandler.sendMessage(msg);
    }

    /** A request asked for directly (not deferred by the service). */
    public void handleRequest(NativeRequest request, ICallBack callback) {
        sendRequest(request, callback);
    }
}
