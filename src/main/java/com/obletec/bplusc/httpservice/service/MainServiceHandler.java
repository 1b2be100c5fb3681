/*
 * Retries the service's queued requests on a timer. A message with nothing pending is ignored.
 * Otherwise the queue is dispatched if the network is up and the session is valid, and if not, the
 * handler re-arms itself for 180000 ms.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;

class MainServiceHandler extends Handler {

    final MainService service;

    MainServiceHandler(MainService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (service.pendingRequests.size() == 0) {
            return;
        }

        if (NetworkManager.getInstance(service).isNetworkAvailable() && LoginModel.isSessionValid()) {
            service.dispatchPendingRequests();
        } else {
            service.mainHandler.sendEmptyMessageDelayed(0, 180000L);
        }
    }
}
