/*
 * Shared base for the tracking managers. It wraps calls into the Track library, gates each on the
 * static switches trackEnabled and testTrackEnabled (a call proceeds when either is true), and
 * catches library exceptions, logging them at debug level through AppLogger. init and reportError
 * are one-shot: initialized and errorReported stop repeats until resetFlags clears them. userId is
 * mirrored into the library by setUserId and cleared by clearUserId and onAppDestroy.
 */
package com.obletec.bplusc.logging;

import android.content.Context;

import com.belratix.mandroid.Track;

public abstract class TrackBase {

    /**
     * Static, so switching them affects every subclass instance at once.
     */
    public static boolean trackEnabled = true;
    public static boolean testTrackEnabled = true;

    public static com.belratix.mandroid.LogLevel logLevel = com.belratix.mandroid.LogLevel.DEBUG;

    protected boolean initialized = false;
    protected boolean errorReported = false;
    protected String userId;
    /**
     * Stored by init before the switch check, so it is kept even when tracking is off.
     */
    protected Context context;

    protected TrackBase() {
    }

    public void setUserId(String userID) {
        if (!(trackEnabled || testTrackEnabled)) {
            return;
        }

        userId = userID;
        try {
            Track.setUserId(userId);

            AppLogger.debug("CMTrackBase", "after setUserId mUserID:" + userId);

        } catch (Exception e) {
            AppLogger.debug("CMTrackBase", "setUserId exception");
            e.printStackTrace();
        }
    }

    public void clearUserId() {
        if (!(trackEnabled || testTrackEnabled)) {
            return;
        }

        userId = null;
        try {
            Track.clearUserId();

            AppLogger.debug("CMTrackBase", "after clearUserId");

        } catch (Exception e) {
            AppLogger.debug("CMTrackBase", "clearUserId exception");
            e.printStackTrace();
        }
    }

    public void onAppDestroy() {
        if (!(trackEnabled || testTrackEnabled)) {
            return;
        }

        userId = null;
        try {
            Track.release();

            AppLogger.debug("CMTrackBase", "after onAppDestroy");
        } catch (Exception e) {
            AppLogger.debug("CMTrackBase", "onAppDestroy exception");
            e.printStackTrace();
        }
    }

    /**
     * Clears the one-shot flags so the next init and reportError run their library calls again.
     */
    public void resetFlags() {
        this.initialized = false;
        this.errorReported = false;
    }

    public void init(Context context) {
        AppLogger.debug("CMTrackBase", "init !mHasInit = " + !initialized);

        this.context = context;
        if (!(trackEnabled || testTrackEnabled)) {
            return;
        }
        if (!initialized && context != null) {
            try {
                Track.init(context);
                Track.setLogEnabled(true);
                initialized = true;

                AppLogger.debug("CMTrackBase", "after init");
            } catch (Exception e) {
                AppLogger.debug("CMTrackBase", "init exception");
                e.printStackTrace();

                // initialized is set even when the library threw, so init is not retried until
                // resetFlags.
                initialized = true;
            }
        }

    }

    /**
     * 异常统计接口
     *
     * @param activity 上下文
     */
    public void reportError(Context activity) {
        if (!(trackEnabled || testTrackEnabled)) {
            return;
        }

        if (!errorReported && activity != null) {
            try {
                Track.enableCrashReport(activity);
                // errorReported is set only on success, so a failed enableCrashReport is tried
                // again on the next call.
                errorReported = true;

                AppLogger.debug("CMTrackBase", "after onError");
            } catch (Exception e) {
                AppLogger.debug("CMTrackBase", "onError exception");
                e.printStackTrace();
            }
        }
    }

    public void sendOfflineLogs(Context activity) {
        // The same condition as the other methods, written as both switches being off.
        if ((!trackEnabled) && (!testTrackEnabled)) {
            return;
        }

        if (activity != null) {
            try {
                Track.uploadAll(activity);

                AppLogger.debug("CMTrackBase", "after OffLineSend");
            } catch (Exception e) {
                AppLogger.debug("CMTrackBase", "OffLineSend exception");
                e.printStackTrace();
            }
        }

    }
}
