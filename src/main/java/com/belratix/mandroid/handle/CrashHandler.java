package com.belratix.mandroid.handle;

import android.content.Context;

import com.belratix.mandroid.tools.Logger;
import com.belratix.mandroid.util.StackTraceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records an uncaught exception in a file, which the next start sends as the event given here,
 * and then lets the handler that was installed before deal with it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Where the crash waits for the next start. */
    public static final String CRASH_FILE = "mandroid_crash.txt";

    private final String eventId;
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(String eventId, Context context) {
        this.eventId = eventId;
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), CRASH_FILE));
            out.write(StackTraceUtil.getStackTrace(ex).getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.log("cannot record crash", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.log(e);
                }
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
