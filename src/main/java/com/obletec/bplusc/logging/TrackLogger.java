/*
 * Singleton that sends leveled tracking entries (error, warn, info, debug) to the Track library's
 * TrackLog. Each entry carries the current user id, account name and phone number, the error type,
 * code and URL, and optional interface-call details. The public level methods proceed only when
 * testTrackEnabled is true and the activity is non-null. They then funnel into writeLog, which
 * builds the library's info objects, dispatches on the level and echoes the entry to AppLogger at
 * debug level. The phone number is read once, when getInstance first builds the instance.
 */
package com.obletec.bplusc.logging;

import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;

/**
 * 测试埋点统计管理类  (单例模式)
 * @Package com.obletec.bplusc.logging
 * @ClassName: TrackLogger
 */
public class TrackLogger extends TrackBase{


    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile TrackLogger instance = null;
    private String phoneNum;
    private String accountName;


    private TrackLogger() {
        super();

        // TrackBase's constructor leaves context null, so here it always comes from the current
        // activity; init can later replace it.
        if (context == null) {
            context = CMActivity.getCurrentActivity();
        }

        // Read once; a later change to the number is not reflected in entries.
        phoneNum = PhoneStateManager.getInstance(context).getPhoneNumber();
        AppLogger.debug("CMTrackLog", "phoneNum:" + phoneNum);
    }

    /**
     * 获取单例
     */
    public static TrackLogger getInstance() {
        if (instance == null) {
            synchronized (TrackLogger.class) {
                if (instance == null) {
                    instance = new TrackLogger();
                }
            }
        }
        return instance;
    }

    public void setAccountName(String acctName) {
        accountName = acctName;
    }

    public void clearAccountName() {
        accountName = null;
    }

    private void writeLog(Context activity, LogLevel logLevel,
                          ErrorInfo errorInfo, ApiCallInfo apiCallInfo,
                          String info, Throwable t) {
        try {
            // Built fresh for every entry, so setUserId, setAccountName and clearAccountName take
            // effect on the next entry.
            com.belratix.mandroid.info.UserInfo userInfo = new com.belratix.mandroid.info.UserInfo(userId, accountName, phoneNum);
            com.belratix.mandroid.info.InterfaceCallInfo intfCallInfo = null;
            // Without apiCallInfo, the library gets null interface details and the last echo line
            // is skipped.
            if (apiCallInfo != null) {
                intfCallInfo = new com.belratix.mandroid.info.InterfaceCallInfo(
                        apiCallInfo.interfaceName, apiCallInfo.interfaceParams,
                        apiCallInfo.retCode);
            }
            // Every branch reads errorInfo, so it must be non-null; otherwise the
            // NullPointerException is caught below and the entry is dropped. Only the error branch
            // passes the throwable; the others pass the info text.
            switch (logLevel) {
                case CM_ERROR:
                    com.belratix.mandroid.TrackLog.error(activity, errorInfo.type, errorInfo.errorCode,
                            userInfo, errorInfo.url, intfCallInfo, t);
                    break;
                case CM_WARN:
                    com.belratix.mandroid.TrackLog.warn(activity, errorInfo.type, errorInfo.errorCode,
                            userInfo, errorInfo.url, intfCallInfo, info);
                    break;
                case CM_INFO:
                    com.belratix.mandroid.TrackLog.info(activity, errorInfo.type, errorInfo.errorCode,
                            userInfo, errorInfo.url, intfCallInfo, info);
                    break;
                case CM_DEBUG:
                    com.belratix.mandroid.TrackLog.debug(activity, errorInfo.type, errorInfo.errorCode,
                            userInfo, errorInfo.url, intfCallInfo, info);
                    break;
                // Reached only if LogLevel gains a constant; such entries go out as debug.
                default:
                    com.belratix.mandroid.TrackLog.debug(activity, errorInfo.type, errorInfo.errorCode,
                            userInfo, errorInfo.url, intfCallInfo, info);
                    break;
            }
            // The echo spans up to four lines; the bracket opened here is closed only in the
            // interface line.
            AppLogger.debug("CMTrackLog", logLevel + "(type:" + errorInfo.type
                    + ",errorCode:" + errorInfo.errorCode + ",url:"
                    + errorInfo.url);
            AppLogger.debug("CMTrackLog", "," + userInfo.getUid() + ","
                    + userInfo.getAccountName() + "," + userInfo.getPhoneNumber());
            AppLogger.debug("CMTrackLog", ",userid:" + userInfo.getUid()
                    + ",accountName:" + userInfo.getAccountName() + ",phoneNum:"
                    + userInfo.getPhoneNumber());
            if (apiCallInfo != null) {
                AppLogger.debug("CMTrackLog",
                        ",interfaceName:" + apiCallInfo.interfaceName
                                + ",mInterfaceParams:"
                                + apiCallInfo.interfaceParams + ",mRetCode:"
                                + apiCallInfo.retCode + ")");
            }

        } catch (Exception e) {
            AppLogger.debug("CMTrackLog", "writeLog exception");
            e.printStackTrace();
        }
    }

    public void error(Context activity, ErrorInfo errorInfo,
                      ApiCallInfo apiCallInfo, Throwable t) {

        // Unlike TrackBase's methods, only testTrackEnabled is checked here; trackEnabled being
        // true is not enough.
        if ((!testTrackEnabled) || (activity == null)) {
            return;
        }

        writeLog(activity, LogLevel.CM_ERROR, errorInfo, apiCallInfo, null, t);

    }

    public void warn(Context activity, ErrorInfo errorInfo,
                     ApiCallInfo apiCallInfo, String warnInfo) {
        if ((!testTrackEnabled) || (activity == null)) {
            return;
        }
        writeLog(activity, LogLevel.CM_WARN, errorInfo, apiCallInfo, warnInfo,
                null);
    }

    public void info(Context activity, ErrorInfo errorInfo,
                     ApiCallInfo apiCallInfo, String info) {
        if ((!testTrackEnabled) || (activity == null)) {
            return;
        }

        writeLog(activity, LogLevel.CM_INFO, errorInfo, apiCallInfo, info, null);
    }


    public void debug(Context activity, ErrorInfo errorInfo,
                      ApiCallInfo apiCallInfo, String debugInfo) {
        if ((!testTrackEnabled) || (activity == null)) {
            return;
        }

        writeLog(activity, LogLevel.CM_DEBUG, errorInfo, apiCallInfo, debugInfo,
                null);
    }

    /** Records an exception as an error entry. */
    public void track(Context activity, ErrorInfo errorInfo, ApiCallInfo apiCallInfo, Throwable t) {
        error(activity, errorInfo, apiCallInfo, t);
    }
}
