/*
 * Two independent local-file helpers. clearJsCache deletes the regular files directly inside a
 * fixed cache directory. writeLogFile writes one timestamped entry into a named .txt file under a
 * folder on external storage, either appending to the file or replacing it. Failures are ignored.
 */
package com.obletec.bplusc.logging;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * 本地日志工具
 */
public class LocalLogUtils {

    /**
     * 清除JS缓存
     */
    public static void clearJsCache() {
        // cache/vmag/js/
        String jsCachePath = "/data/data/com.beldetix.client/cache/vmag/js";
        File jsCacheDir = new File(jsCachePath);
        if (jsCacheDir.exists() && jsCacheDir.isDirectory()) {
            // Delete all file.
            File[] jsFiles = jsCacheDir.listFiles();
            // listFiles returns null on an I/O error; subdirectories and their contents are kept,
            // and delete results are not checked.
            if (jsFiles != null && jsFiles.length > 0) {
                for (int i = 0; i < jsFiles.length; i++) {
                    if (jsFiles[i] != null && jsFiles[i].exists() && jsFiles[i].isFile()) {
                        jsFiles[i].delete();
                    }
                }
            }
        }
    }
    
    /**
     * 写log到本地
     */
    public static void writeLogFile(String fileName, String log, boolean isClearAndWrite) {

        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CMReaderLog/";
        File sdcardDir = new File(sdCardPath);

        if (!sdcardDir.exists()) {
            sdcardDir.mkdirs();
        }

        File logFile = new File(sdCardPath + fileName + ".txt");

        Date date = new Date();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        String logTime = dateFormat.format(date);
        // The entry is the date-time, two spaces, a tab and then log; no newline is added here.
        String content = logTime + "  \t" + log;

        // Clearing is done twice over: the old file is deleted, and the writer then opens with
        // append equal to !isClearAndWrite, that is false.
        if (logFile.exists() && isClearAndWrite) {
            logFile.delete();
            logFile = new File(sdCardPath + fileName + ".txt");
        }

        FileWriter fw = null;
        try {
            fw = new FileWriter(logFile, !isClearAndWrite);
            fw.write(content);
        } catch (Exception e) {
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                }
            }
        }

    }

}
