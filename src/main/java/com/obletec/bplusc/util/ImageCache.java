package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps downloaded images in a cache directory.
 */
public final class ImageCache {

    private ImageCache() {
    }

    /**
     * Copies the image file into cacheDir under its own name; an image already cached there is
     * replaced only when overwrite is true. Returns the cached file's path, or null on failure.
     */
    public static String saveImage(String imagePath, String cacheDir, boolean overwrite) {
        if (imagePath == null || cacheDir == null) {
            return null;
        }
        File source = new File(imagePath);
        if (!source.isFile()) {
            return null;
        }
        File dir = new File(cacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, source.getName());
        if (target.getAbsolutePath().equals(source.getAbsolutePath())) {
            return target.getAbsolutePath();
        }
        if (target.exists() && !overwrite) {
            return target.getAbsolutePath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            target.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
