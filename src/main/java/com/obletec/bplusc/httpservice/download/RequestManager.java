package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.beldetix.client.httpservice.aidl.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends the requests of the main service to the server, one after another on a worker thread:
 * each goes to a ResponseHandler, which posts it and hands the result to its callback. An image
 * (or any file) asked for by its own address is fetched from there into the image folder, and its
 * path is handed on under "image_path", its address under "image_uri".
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

    /** Where fetched images land; the shelf and the readers look for them there by name. */
    static final String IMAGE_DIR = "/data/data/com.beldetix.client/Reader_beldetix/Images/";

    /** A request asked for directly (not deferred by the service). */
    public void handleRequest(final NativeRequest request, final ICallBack callback) {
        final String url = request.getParam("url");
        if (request instanceof downloadContent
                && ((downloadContent) request).getRequestMsgType() == DownloadAction.DOWNLOAD_IMAGE_HTTP
                && url != null && url.startsWith("http")) {
            workerHandler.post(new Runnable() {
                public void run() {
                    fetchFile(request, url, callback);
                }
            });
        } else {
            sendRequest(request, callback);
        }
    }

    /** Fetches url into the image folder, named as StorageUtils.getImageFileName names it. */
    void fetchFile(NativeRequest request, String url, ICallBack callback) {
        Bundle result = new Bundle();
        result.putInt("req_id", request.getReqId());
        result.putSerializable("reqInfo", request);
        String code = "-1";
        HttpConnection connection = new HttpConnection();
        try {
            if (connection.execute(url, HttpMethod.HTTP_GET, true)) {
                String name = StorageUtils.getImageFileName(url);
                File file = new File(IMAGE_DIR, name != null ? name : HttpStorageUtils.hashOf(url));
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                result.putString("image_path", file.getPath());
                result.putString("image_uri", url);
                code = "0";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        callback.onResult(code, null, result);
    }
}
