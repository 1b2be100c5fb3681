/*
 * Measures how busy the processor is over one second and stores the result as a whole percentage
 * in a static string that getCpuUsage returns. run blocks for that second, so it belongs on a
 * background thread; the single instance from getInstance carries no state of its own.
 */
package com.belratix.mandroid.send.collect;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Measures how busy the processor is, from two readings of /proc/stat a second apart.
 */
public class ConfigSyncTask implements Runnable {

    private static ConfigSyncTask instance;

    private static volatile String cpuUsage = "";

    private ConfigSyncTask() {
    }

    public static synchronized ConfigSyncTask getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigSyncTask();
        }
        return instance;
    }

    /** The last measured use in percent, e.g. "37", or "" before a measurement. */
    public static String getCpuUsage() {
        return cpuUsage;
    }

    @Override
    public void run() {
        try {
            long[] a = readStat();
            Thread.sleep(1000L);
            long[] b = readStat();
            long total = b[0] - a[0];
            long idle = b[1] - a[1];
            if (total > 0) {
                // Example: if total rises by 200 jiffies and idle by 126, the result is
                // (200-126)*100/200 = 37; integer division rounds down. When total does not grow,
                // the previous value is kept.
                cpuUsage = String.valueOf((total - idle) * 100 / total);
            }
        } catch (IOException e) {
            cpuUsage = "";
        } catch (InterruptedException e) {
            // Restores the interrupt flag and keeps the previous reading.
            Thread.currentThread().interrupt();
        }
    }

    /** Total and idle jiffies of all processors. */
    private static long[] readStat() throws IOException {
        BufferedReader r = new BufferedReader(new FileReader("/proc/stat"));
        try {
            String line = r.readLine();
            if (line == null) {
                throw new IOException("empty /proc/stat");
            }
            // The first line of /proc/stat has the form "cpu user nice system idle ...". Field 0
            // is the label, so all numbers from index 1 onward add up to the total.
            String[] f = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
            // Index 4 is the idle column; a line with fewer fields counts as having no idle time.
            long idle = f.length > 4 ? Long.parseLong(f[4]) : 0;
            return new long[] { total, idle };
        } catch (NumberFormatException e) {
            throw new IOException(e.toString());
        } finally {
            r.close();
        }
    }
}
