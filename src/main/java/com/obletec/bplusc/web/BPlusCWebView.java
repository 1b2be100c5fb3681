package com.obletec.bplusc.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obletec.bplusc.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A web view whose pages can call the client. A page's script calls
 * {@code window.obletec.callBackClient(action, params)}, where action is the name of one of the
 * {@link Actions} and params a JSON object of string values; the client receives it, on its own
 * thread, as {@link #onCallBack(Actions, HashMap)}. A page hands back content it was asked for
 * with {@code window.obletec.getNewsContent(text)}.
 */
public abstract class BPlusCWebView extends WebView {

    /** What a page can ask the client to do. */
    public enum Actions {
        authenticate,
        notifyResultToast,
        notifyPopup,
        notifyAlert,
        notifyConfirm,
        notifyFromPage,
        jumpCatalog,
        setToken,
        goBack,
        cityRefresh,
        closePage,
        startSimplePage,
        startContact,
        startNewsReader,
        startVideoPlayer,
        startNewsVideoPlayer,
        startPicReader,
        startMagazineReader,
        setPaperUpdateCount,
        startPaperCoverAndCatalogue,
        startPic,
        startIEForDownload,
        startUserNotes,
        startBindPaymentNumber,
        startUnbindPaymentNumber,
        download,
        batchDownloadFascicle,
        startExPage,
        startCommonReader,
        startChapterList,
        startSetSecurityQuestion,
        startChangePassword,
        logout,
        viewRefresh,
        setMemberOnlyCover,
        addToBookshelf,
        sendSMSForChargeAck,
        continueTasksAfterCharge,
        shareContent,
        startRechargePage,
        closeRechargePage,
        startRecommendApp,
        startVoiceSearchpage,
        startShakepage,
        closeShakeResultDialog,
        startShakeResultDetailPage,
        chapterProductInfoClicked,
        startRecentlyReadMoreActivity,
        sendCommonSMS,
        /** Picture pages: let the user zoom, or not. */
        zoom,
        noZoom,
        /** Sent by the client to a page: a contact the user picked. */
        addContact
    }

    /** The name under which pages find the client. */
    public static final String BRIDGE_NAME = "obletec";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BPlusCWebView(Context context) {
        super(context);
        setUpBridge();
    }

    public BPlusCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpBridge();
    }

    private void setUpBridge() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** The page name a tracked page is known by: the name, with the shown page's query if it has one. */
    public String getPageParameters(String pageName) {
        String url = getUrl();
        int q = url == null ? -1 : url.indexOf('?');
        return q < 0 ? pageName : pageName + url.substring(q);
    }

    /** Tells the tracker that the page was shown. */
    public void startTrackpage(String pageName) {
        com.obletec.bplusc.logging.TrackManager.getInstance().onEvent(getContext(), "trackPage", pageName);
    }

    /** A page asked the client to do something. */
    public abstract void onCallBack(Actions actions, HashMap params);

    /** A page handed back the content the client asked it for. */
    public abstract void getNewsContentCallback(String result);

    /** The parameters of a call: each field of the JSON object, as text. */
    static HashMap toParams(String json) {
        HashMap params = new HashMap();
        if (json == null || json.trim().length() == 0) {
            return params;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator it = object.keys(); it.hasNext();) {
                String key = (String) it.next();
                params.put(key, object.isNull(key) ? null : object.get(key).toString());
            }
        } catch (JSONException e) {
            AppLogger.error("BPlusCWebView", "bad parameters: " + json);
        }
        return params;
    }

    /** Runs a page's call on the client's thread; an unknown action is ignored. */
    final boolean dispatch(String action, String json) {
        final Actions actions;
        try {
            actions = Actions.valueOf(action);
        } catch (RuntimeException e) {
            AppLogger.error("BPlusCWebView", "unknown action: " + action);
            return false;
        }
        final HashMap params = toParams(json);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onCallBack(actions, params);
            }
        });
        return true;
    }

    /** What the pages' scripts see. */
    final class Bridge {

        @JavascriptInterface
        public void callBackClient(String action, String params) {
            dispatch(action, params);
        }

        @JavascriptInterface
        public void callBackClient(String action) {
            dispatch(action, null);
        }

        @JavascriptInterface
        public void getNewsContent(final String result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getNewsContentCallback(result);
                }
            });
        }
    }
}
