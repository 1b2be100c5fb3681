package com.obletec.bplusc.util;

import com.obletec.bplusc.logging.AppLogger;

/**
 * Log lines of the note screen, through the application's logger.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void debug(String tag, String message) {
        AppLogger.debug(tag, message);
    }

    public static void info(String tag, String message) {
        AppLogger.info(tag, message);
    }
}
