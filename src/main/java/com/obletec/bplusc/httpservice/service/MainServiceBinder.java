package com.obletec.bplusc.httpservice.service;

import android.content.Intent;
import android.os.Binder;

import com.obletec.bplusc.httpservice.download.RequestManager;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.beldetix.client.httpservice.aidl.ICallBack;
import com.beldetix.client.httpservice.aidl.NativeService;

/**
 * MainService 的 binder 实现，提供直接请求接口和延迟请求接口。
 */
class MainServiceBinder extends Binder implements NativeService {

    final MainService service;

    MainServiceBinder(MainService service) {
        this.service = service;
    }

    /**
     * Returns true while deferred requests are still waiting, not when the service is idle.
     */
    @Override
    public boolean isReady() {
        return service.pendingRequests.size() != 0;
    }

    @Override
    public void request(NativeRequest req, ICallBack callback) {
        // A file download (start, pause, delete, update, plug-in) goes to the download service,
        // which keeps its row and reports it by broadcast. Images, parts and the generic
        // downloadContent are fetched like any other request.
        if (req instanceof downloadContent && ((downloadContent) req).getRequestMsgType() != null) {
            switch (((downloadContent) req).getRequestMsgType()) {
                case DOWNLOAD_IMAGE_HTTP:
                case GENERALIZATION_HTTP:
                case DOWNLOAD_PART_CONTENT:
                case DOWNLOAD_PART_LISTENBOOK:
                    break;
                case DOWNLOAD_PLUGIN:
                case DOWNLOAD_PLUGIN_PAUSE:
                    // a plug-in's screen hears its download's progress back (DownloadServiceCallback)
                    DownloadContentService.callbacks.put(req.getReqId(), callback);
                    // fall through: started as any other file download
                default:
                    service.startService(new Intent(service, DownloadContentService.class).putExtra("download", req));
                    return;
            }
        }
        // Runs at once through RequestManager and never touches the pending queue.
        RequestManager.getInstance().handleRequest(req, callback);
    }

    @Override
    public void release() {
        service.dispatchPendingRequests();
    }

    @Override
    public void requestAsync(NativeRequest req, ICallBack callback) {
        // Requests and callbacks are kept in two parallel lists in the same order, so matching
        // indexes belong together. Each call schedules another delayed check, so several checks
        // can be waiting at once.
        service.pendingRequests.add(req);
        service.pendingCallbacks.add(callback);
        service.mainHandler.sendEmptyMessageDelayed(0, 180000L);
    }
}
