package com.obletec.bplusc.logging;

import android.content.Context;

import com.belratix.mandroid.Track;

import java.util.Map;

/**
 * cm track统计管理类  (单例模式)
 *
 */
public class TrackManager extends TrackBase {
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static TrackManager instance = null;

    /** Whether the user agreed to help improve the client (a setting); tracking needs it. */
    public static boolean userExperienceEnabled = true;

    /**
     * Whether screens report their events; the same for the page-swipe events, the web pages'
     * script bridge and script interface. {@link #refresh()} derives them from the switches.
     */
    public static boolean enabled = true;
    public static boolean hasClientShowFee = true;
    public static boolean jsBridgeEnabled = true;
    public static boolean jsInterfaceEnabled = true;


    private TrackManager() {

    }

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static TrackManager getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each constructing one.
        if (instance == null) {
            synchronized (TrackManager.class) {
                if (instance == null) {
                    instance = new TrackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 统计Activity何时可见
     */
    public void onResume(Context activity) {
        // Every event method here returns silently when tracking is off or the context is null,
        // and catches any exception from the tracking call, so statistics never propagate a
        // failure to the caller.
        if ((!trackEnabled) || (activity == null)) {
            return;
        }

        try {
            Track.onResume(activity);

            AppLogger.debug("CMTrack", "after onResume");
        } catch (Exception e) {
            AppLogger.debug("CMTrack", "onResume exception");
            e.printStackTrace();
        }
    }

    /**
     * Key-Value事件结束
     *
     * @param activity     上下文
     * @param eventType    事件名
     * @param eventContent 事件内容
     */
    public void onKVEventEnd(Context activity, String eventType,
                             String eventContent) {
        if ((!trackEnabled) || (activity == null)) {
            return;
        }

        try {
            Track.sendEvent(activity, eventType, eventContent);

            AppLogger.debug("CMTrack", "after onKVEventEnd");
        } catch (Exception e) {
            AppLogger.debug("CMTrack", "onKVEventEnd exception");
            e.printStackTrace();
        }
    }

    /**
     * Key-Value事件开始
     *
     * @param activity     上下文
     * @param eventType    事件名
     * @param eventContent 事件内容
     */
    public void onKVEventStart(Context activity, String eventType,
                               String eventContent, Map kvMap) {
        if ((!trackEnabled) || (activity == null)) {
            return;
        }

        try {
            Track.beginParamEvent(activity, eventType, eventContent, kvMap, "",
                    "", "", "", "", "");

            AppLogger.debug("CMTrack", "after onKVEventStart");
        } catch (Exception e) {
            AppLogger.debug("CMTrack", "onKVEventStart exception");
            e.printStackTrace();
        }
    }

    /**
     * Key-Value事件
     *
     * @param activity 上下文
     * @param eventId  事件Id
     * @param kvMap    KV信息
     */
    public void onKVEvent(Context activity, String eventId,
                          Map kvMap) {
        if ((!trackEnabled) || (activity == null)) {
            return;
        }

        try {
            Track.sendParamEvent(activity, eventId, "", kvMap, "", "", "", "", "", "");

            AppLogger.debug("CMTrack", "after onKVEvent");
        } catch (Exception e) {
            AppLogger.debug("CMTrack", "onKVEvent exception");
            e.printStackTrace();
        }
    }

    /**
     * 统计Activity何时不可见
     */
    public void onPause(Context activity) {
        if ((!trackEnabled) || (activity == null)) {
            return;
        }

        try {
            Track.onPause(activity);
            AppLogger.debug("CMTrack", "after onPause");
        } catch (Exception e) {
            AppLogger.debug("CMTrack", "onPause exception");
            e.printStackTrace();
        }
    }

    /**
     * track主动统计接口
     *
     * @param activity     上下文信息
     * @param eventName    统计id
     * @param eventContent 统计内容
     */
    public void onEvent(Context activity, String eventName, String eventContent) {
        // Unlike the other methods, a null context is tested inside the try and just skips the
        // call.
        if (!trackEnabled) {
            return;
        }

        try {
            if (activity != null) {
                AppLogger.debug("CMTrack", "event = " + eventName + ",value = "
                        + eventContent);
                // For "" both branches send the same arguments and only the extra log line
                // differs; a null content takes the else branch and is passed on as null.
                if (eventContent != null && eventContent.equals("")) {
                    AppLogger.debug("CMTrack", "onEvent value is null");
                    Track.sendCustomEvent(activity, eventName, "", "", "", "", "", "", "");
                } else {
                    Track.sendCustomEvent(activity, eventName, eventContent, "", "", "", "", "", "");
                }

                AppLogger.debug("CMTrack", "after onEvent");
            }
        } catch (Exception e) {
            AppLogger.debug("CMTrack", "onEvent exception");
            e.printStackTrace();
        }

    }

    /**
     * 登陆失败事件
     *
     * @param activity     上下文
     * @param eventName    事件名
     * @param eventContent 事件内容
     * @param retMap       返回内容
     */
    public void onKVEventForLoginFailed(Context activity, String eventName,
                                        String eventContent, Map retMap) {
        if ((!trackEnabled) || (activity == null)) {
            return;
        }

        try {
            Track.sendParamEvent(activity, eventName, eventContent, retMap, "",
                    "", "", "", "", "");

            AppLogger.debug("CMTrack", "after onKVEventForLoginFailed");
        } catch (Exception e) {
            AppLogger.debug("CMTrack", "onKVEventForLoginFailed exception");
            e.printStackTrace();
        }
    }

    /**
     * 获取track统计字符串
     *
     * @param activity 上下文
     * @return 返回获取到的track统计字符串
     */
    public String getTrackInfo(Context activity) {
        // No enabled flag, null check or try here: this runs even with tracking off, and any
        // exception reaches the caller.
        return Track.getEncQueryStr(activity);
    }

    /** Derives the screens' tracking flags from the tracking switch and the user's setting. */
    public static void refresh() {
        boolean on = trackEnabled && userExperienceEnabled;
        enabled = on;
        hasClientShowFee = on;
        jsBridgeEnabled = on;
        jsInterfaceEnabled = on;
    }

    /** Same as {@link #refresh()}. */
    public static void init() {
        refresh();
    }

    /** Same as {@link #onEvent(Context, String, String)}. */
    public void trackEvent(Context activity, String eventName, String eventContent) {
        onEvent(activity, eventName, eventContent);
    }

    /** The user quits the client: the tracking library lets go of the user and its receivers. */
    public void onAppQuit() {
        onAppDestroy();
    }

    /** Releases the tracking library; the next init starts it again. */
    public void release() {
        onAppDestroy();
        resetFlags();
    }
}
