/*
 * Stores the connected binder in the static AbsPresenter.nativeService, then sends each queued
 * request in pendingRequests with its matching callback and empties both lists. Disconnection sets
 * nativeService back to null.
 */
package com.obletec.bplusc.presenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.httpservice.aidl.ICallBack;
import com.beldetix.client.httpservice.aidl.NativeService;

final class ServiceConnectionListener implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        AppLogger.debug("AbsPresenter", "onServiceConnected");
        // The binder is cast straight to NativeService, and any other IBinder type throws
        // ClassCastException.
        AbsPresenter.nativeService = (NativeService) service;
        // send the requests queued while the service was not yet bound
        for (int i = 0; i < AbsPresenter.pendingRequests.size(); i++) {
            NativeRequest nr = AbsPresenter.pendingRequests.get(i);
            // Requests and callbacks are paired by index, so pendingCallBacks must hold at least
            // as many entries as pendingRequests, or get(i) throws.
            ICallBack cb = AbsPresenter.pendingCallBacks.get(i);
            AbsPresenter.nativeService.request(nr, cb);
        }
        AbsPresenter.pendingRequests.clear();
        AbsPresenter.pendingCallBacks.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        AbsPresenter.nativeService = null;
    }

}
