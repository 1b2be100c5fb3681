/*
 * Base for request presenters: a subclass supplies a request name, and a send uses reflection to
 * turn that name into a request object. The request is filled with a cloned copy of the caller's
 * bundle, and a clone of that request goes with a ResultCallBack to the service that all
 * presenters share through a static field. init must run first to bind that service; while the
 * field is null, sends go into the pending lists instead. The request kept after a send lets
 * subclasses find and parse its cached XML response, and release drops handler, callback and
 * request.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.beldetix.client.httpservice.aidl.ICallBack;
import com.beldetix.client.httpservice.aidl.NativeService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：主要完成的功能：1，响应请求；2，初始化并启动Service
 * 
 */
public abstract class AbsPresenter {

    protected final static String TAG = "AbsPresenter";

    protected Handler handler;

    /** The same handler under the name the presenters read it by. */
    protected Handler mHandler;

    protected Context context;

    protected NativeRequest request;

    /**
     * Shared by every presenter; init binds only while it is null, and sends, pause and resume
     * reach the service only when it is set.
     */
    protected static NativeService nativeService = null;

    protected ICallBack callBack;

    private static Context appContext;

    /**
     * Stays 0 until the first send with a non-empty request name.
     */
    private int reqId;

    /**
     * Holds entries at the same index as pendingCallBacks; init empties both when it starts a
     * bind.
     */
    static List<NativeRequest> pendingRequests = new ArrayList<NativeRequest>();

    static List<ICallBack> pendingCallBacks = new ArrayList<ICallBack>();

    /**
     * setPackage limits the intent to this app's own package; once nativeService is set, a repeat
     * call only re-initialises the storage utilities.
     */
    public static final void init(Context context) {
        HttpStorageUtils.init(context);

        if (nativeService == null) {
            context.bindService(
                    new Intent("com.beldetix.client.httpservice.aidl.NativeService").setPackage(context.getPackageName()), serviceConnection,
                    Context.BIND_AUTO_CREATE);

            appContext = context;

            pendingRequests.clear();
            pendingCallBacks.clear();
        }
    }

    private static ServiceConnection serviceConnection = new ServiceConnectionListener();

    /**
     * With an empty request name nothing is built or sent and the previous id comes back.
     * Otherwise the kept request gets the new id and the cloned arguments, while its clone is what
     * prepareRequest adjusts and what is dispatched or queued.
     */
    private final int sendRequest(Bundle reqParam, boolean async) {

        String requestName = getRequestName();

        if (StringUtils.isEmpty(requestName)) {
            return reqId;
        }

        generateReqId();

        // 通过反射创建与请求名对应的请求对象
        String className = HttpStorageUtils.getNativeRequestPackage() + "." + requestName;

        NativeRequest newRequest;
        try {
            newRequest = (NativeRequest) Class.forName(className).newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            newRequest = null;
        }

        Bundle params = null;
        if (reqParam != null) {
            // Bundle.clone is a shallow copy, so parseArgs can add or remove keys without touching
            // the caller's bundle.
            params = (Bundle) reqParam.clone();
        }
        parseArgs(params);

        request = newRequest;
        request.setReqId(reqId);
        request.setRequestParams(params);
        NativeRequest requestCopy = null;
        try {
            requestCopy = (NativeRequest) request.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        prepareRequest(requestCopy);

        if (nativeService != null) {
            if (async) {
                nativeService.requestAsync(requestCopy, callBack);
            }
            else {
                nativeService.request(requestCopy, callBack);
            }
        }
        else {
            AppLogger.error(TAG, "NativeService not bind!");
            pendingRequests.add(requestCopy);
            pendingCallBacks.add(callBack);
        }
        return reqId;
    }

    /**
     * Range 0 to 999999; e.g. Math.random() of 0.4567891 gives 456789.
     */
    protected void generateReqId() {
        reqId = (int) (Math.random() * 1000000);
    }

    public AbsPresenter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.mHandler = handler;
        this.callBack = new ResultCallBack(this);
    }

    protected void prepareRequest(NativeRequest request) {
    }

    /**
     * send, sendWithArgs, sendRequest, request and start dispatch through the service's request;
     * sendRequestAsync and sendDelayedRequest use requestAsync and add no delay.
     */
    public final int send() {
        return sendWithArgs(new Bundle());
    }

    public final int sendWithArgs(Bundle bundle) {
        return sendRequest(bundle, false);
    }

    public final int sendRequestAsync(Bundle reqParam) {
        return sendRequest(reqParam, true);
    }

    // The callers name the same sends in other words.
    public final int sendRequest(Bundle reqParam) {
        return sendWithArgs(reqParam);
    }

    public final int request(Bundle reqParam) {
        return sendWithArgs(reqParam);
    }

    public final int sendDelayedRequest(Bundle reqParam) {
        return sendRequestAsync(reqParam);
    }

    public final int sendRequest() {
        return send();
    }

    public final int start() {
        return send();
    }

    /**
     * Hook run on the cloned bundle before it becomes the request parameters; the bundle is null
     * when the caller passed null.
     */
    public void parseArgs(Bundle args) {
    }

    public abstract void onResult(String resultCode, Bundle obj);

    protected abstract String getRequestName();

    /**
     * pause re-dispatches the kept request with request and resume with requestAsync; both do
     * nothing before a send, after release, or while no service is set.
     */
    public final void pause() {
        if (nativeService != null && request != null) {
            nativeService.request(request, callBack);
        }
    }

    public final void resume() {
        if (nativeService != null && request != null) {
            nativeService.requestAsync(request, callBack);
        }
    }

    /**
     * Subclasses check handler before posting, so results arriving afterwards are dropped, and
     * loadCachedDoc returns null until a new send sets request.
     */
    public final void release() {
        handler = null;
        mHandler = null;
        callBack = null;
        request = null;
    }

    /**
     * Returns null before any request exists. The simple class name matches the request name, e.g.
     * "/data/data/com.beldetix.client/cache/deleteBookmark_7.xml" with suffix "7".
     */
    protected String getCacheFilePath() {
        if (request == null)
            return null;
        StringBuilder sb = new StringBuilder("/data/data/com.beldetix.client/cache/");
        sb.append(request.getClass().getSimpleName());
        // Without a suffix no underscore is added, e.g. request deleteCartItem maps to
        // .../deleteCartItem.xml.
        if (!StringUtils.isEmpty(request.getCustomSuffix())) {
            sb.append("_").append(request.getCustomSuffix());
        }
        sb.append(".xml");
        return sb.toString();
    }

    /**
     * Returns null before any send, after release, or when the cached file can't be opened or
     * parsed, which is only logged; the stream is closed either way.
     */
    protected ResponseData loadCachedDoc() {
        ResponseData doc = null;
        if (request != null) {
            String filename = getCacheFilePath();
            FileInputStream in = null;

            try {
                in = new FileInputStream(new File(filename));
                doc = new DocumentParser().parse(in, filename);
            }
            catch (Exception e) {
                AppLogger.error(TAG, "get doc from filename error : " + e.toString());
            }
            finally {
                try {
                    if (in != null)
                        in.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return doc;
    }

    protected List cachedItems = new ArrayList();

    /**
     * @return the reqId
     */
    public int getReqId() {
        return reqId;
    }
}
