/*
 * Flushes the service's pending requests whenever a registered broadcast arrives, without looking
 * at the intent's action or extras.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播后发送待处理请求的接收器
 */
class MainServiceReceiver extends BroadcastReceiver {

    final MainService service;

    MainServiceReceiver(MainService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.dispatchPendingRequests();
    }
}
