/*
 * Extracts a zip archive into a destination folder with the standard ZipInputStream, creating the
 * folder and each file's parent folders as needed. unzip walks the entries in order and streams
 * each file's bytes through copy, reusing one 8 KB buffer. Any IOException is logged and makes
 * unzip return false; files written before it stay in place.
 */
package com.obletec.bplusc.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks the zip into the folder, which is created when missing.
     *
     * @param overwrite whether files already there are replaced
     * @return whether the zip was read to its end
     */
    public static boolean unzip(String zipPath, String destDir, boolean overwrite) {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            AppLogger.error("ZipUtils", "cannot create " + destDir);
            return false;
        }
        ZipInputStream zin = null;
        try {
            // The trailing separator makes the prefix test below match only paths inside the
            // folder, so a sibling folder whose name starts the same way is not mistaken for it.
            String root = dest.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buf = new byte[8192];
            for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
                File out = new File(dest, e.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue; // an entry pointing outside the folder is skipped
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                // A file entry may come before any entry for its folder, so the parent folders are
                // made here; if that fails, opening the stream throws and unzip returns false.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // ZipInputStream reports end of stream at the end of each entry, so copy
                    // writes exactly one entry and the archive stays open for the next
                    // getNextEntry.
                    copy(zin, os, buf);
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            AppLogger.error("ZipUtils", "cannot unzip " + zipPath + ": " + e);
            return false;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    AppLogger.error("ZipUtils", "close: " + e);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
