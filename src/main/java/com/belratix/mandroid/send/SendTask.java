/*
 * Runs once at start-up and reads the crash file that CrashHandler writes. If the file exists, its
 * whole text becomes the crash info of a new event, which is stored as the last crash and queued
 * with DataSendManager. The file is then deleted.
 */
package com.belratix.mandroid.send;

import android.content.Context;

import com.belratix.mandroid.event.EventData;
import com.belratix.mandroid.handle.CrashHandler;
import com.belratix.mandroid.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Run at start: sends the crash the last run recorded, if any, and keeps it as the last crash.
 */
public class SendTask implements Runnable {

    private static volatile EventData lastCrashEvent;

    private final Context context;

    public SendTask(Context context) {
        this.context = context;
    }

    /** The crash recorded by the last run, or null. */
    public static EventData getLastCrashEvent() {
        return lastCrashEvent;
    }

    @Override
    public void run() {
        File file = new File(context.getFilesDir(), CrashHandler.CRASH_FILE);
        // Without a crash file there is nothing to send, and lastCrashEvent keeps its old value.
        if (!file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads the whole file in 4 KB blocks before decoding, so a multi-byte character split
            // across two blocks is still decoded correctly.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            EventData crash = new EventData(context, "ACC_ExCEPTION");
            crash.setCrashInfo(out.toString("UTF-8"));
            lastCrashEvent = crash;
            DataSendManager.getInstance(context).enqueue(crash);
        } catch (IOException e) {
            Logger.log("cannot read recorded crash", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.log(e);
                }
            }
            // The file is deleted in every case, including after a failed read, so the same crash
            // is not picked up at the next start.
            file.delete();
        }
    }
}
