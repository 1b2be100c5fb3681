/*
 * Static logging front end over android.util.Log. Each level method runs only when logcatEnabled
 * is true and both tag and msg are non-null. It then hands the text first to writeToFile and then
 * to the matching Log call, returning that call's result, or 0 when skipped. writeToFile has its
 * own gate, fileLogEnabled, and also requires mounted external storage; it appends one timestamped
 * line to a single log file in the external storage root. Both flags start false, so by default
 * every call returns 0 and writes nothing.
 */
package com.obletec.bplusc.logging;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * 日志处理类
 */
public class AppLogger {

    /**
     * 是否输出到Logcat。
     */
    private static boolean logcatEnabled = false;
    /**
     * Gates writeToFile on its own; when a level method is the caller, logcatEnabled has to be
     * true as well for a line to reach the file.
     */
    private static boolean fileLogEnabled = false;

    /**
     * 错误警告（包含异常对象）
     */
    public static int warnWithException(String tag, String msg, Throwable tr) {
        if ((logcatEnabled) && (tag != null) && (msg != null)) {
            // The file line gets the message, a space and only the throwable's message, for
            // example "load failed" plus "timeout"; the stack trace goes to Logcat alone.
            writeToFile(tag, msg + " " + tr.getMessage());
            return Log.w(tag, msg, tr);
        }

        return 0;
    }

    /**
     * 写入文件系统
     *
     * @param tag 当前模块
     * @param msg 消息统一字符串
     */
    public static void writeToFile(String tag, String msg) {
        if (fileLogEnabled) {
            String state = Environment.getExternalStorageState();
            // Nothing is written unless the state string is exactly MEDIA_MOUNTED; read-only or
            // removed media skip the write without any output.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // 记录日志时间
                Date date = new Date();
                DateFormat format = DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.MEDIUM);
                String logTime = format.format(date);

                // One line per call, such as "<medium date-time> Reader: page opened" plus a
                // newline, with date and time in the device's default locale.
                String sLog = logTime + " " + tag + ": " + msg + "\n";
                String fileName = "obletec" + "_Log.log";
                // The mount check just above means this is normally the external storage directory
                // path; it is null only when the media is not mounted.
                String filePath = StorageUtils.getMountedStoragePath();
                File file = new File(filePath + "/" + fileName);

                // A failure to pre-create the file is only printed; the FileWriter below still
                // creates the file when it does not exist.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                BufferedWriter writer = null;
                try {
                    // Append mode keeps earlier lines; the 512-character buffer is flushed when
                    // close runs in the finally block.
                    writer = new BufferedWriter(new FileWriter(
                            file, true), 512);
                    writer.write(sLog);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // writer stays null when opening the file threw, so there is nothing to close.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 详细信息
     *
     * @param tag 模块标识
     * @param msg 消息
     */
    public static int v(String tag, String msg) {
        if ((logcatEnabled) && (tag != null) && (msg != null)) {
            writeToFile(tag, msg);
            return Log.v(tag, msg);
        }

        return 0;
    }

    /**
     * 错误（包含异常信息）
     */
    public static int errorWithException(String tag, String msg, Throwable tr) {
        if ((logcatEnabled) && (tag != null) && (msg != null)) {
            writeToFile(tag, msg + " " + tr.getMessage());
            return Log.e(tag, msg, tr);
        }

        return 0;
    }

    /**
     * 调试
     *
     * @param tag 模块标识
     * @param msg 消息
     */
    public static int debug(String tag, String msg) {
        if ((logcatEnabled) && (tag != null) && (msg != null)) {
            writeToFile(tag, msg);
            return Log.d(tag, msg);
        }

        return 0;
    }

    /**
     * 信息
     *
     * @param tag 模块标识
     * @param msg 消息
     */
    public static int info(String tag, String msg) {
        if ((logcatEnabled) && (tag != null) && (msg != null)) {
            writeToFile(tag, msg);
            return Log.i(tag, msg);
        }

        return 0;
    }

    /**
     * 警告
     *
     * @param tag 模块标识
     * @param msg 消息
     */
    public static int warn(String tag, String msg) {
        if ((logcatEnabled) && (tag != null) && (msg != null)) {
            writeToFile(tag, msg);
            return Log.w(tag, msg);
        }

        return 0;
    }

    /**
     * 错误!
     *
     * @param tag 模块标识
     * @param msg 消息
     */
    public static int error(String tag, String msg) {
        if ((logcatEnabled) && (tag != null) && (msg != null)) {
            writeToFile(tag, msg);
            return Log.e(tag, msg);
        }

        return 0;
    }

    /** Same as {@link #v(String, String)}. */
    public static int verbose(String tag, String msg) {
        return v(tag, msg);
    }

    /** Same as {@link #v(String, String)}. */
    public static int trace(String tag, String msg) {
        return v(tag, msg);
    }

    /** Same as {@link #debug(String, String)}. */
    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }
}
