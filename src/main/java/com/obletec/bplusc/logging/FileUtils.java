package com.obletec.bplusc.logging;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 判断备份图片是否存在
     *
     * @param imageName 图片文件名
     */
    public static boolean bakImageExists(String imageName) {
        // A null name returns false instead of building a path that ends in "null".
        if (imageName == null) {
            return false;
        }
        String bakImageDir = "/data/data/com.beldetix.client/bak_image/";
        String imagePath = bakImageDir + imageName;
        return new File(imagePath).exists();
    }

    /** Same as {@link #fileExists(String)}. */
    public static boolean exists(String filePath) {
        return filePath != null && fileExists(filePath);
    }

    /** Closes the stream or file, if there is one; a failure to close is only printed. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Same as {@link #bakImageExists(String)}. */
    public static boolean backupImageExists(String imageName) {
        return bakImageExists(imageName);
    }
}
