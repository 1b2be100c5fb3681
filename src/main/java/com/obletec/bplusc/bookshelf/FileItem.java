package com.obletec.bplusc.bookshelf;

import java.io.File;
import java.util.Locale;

/** A file or folder in the local-file list. */
public class FileItem {

    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** The extension in lower case ("txt", "epub" ...); empty for folders and names without one. */
    public String getType() {
        if (file.isDirectory()) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public long lastModified() {
        return file.lastModified();
    }

    /** For a folder: how many sub-folders and books it holds. */
    public int getFileCount() {
        File[] children = file.listFiles();
        int count = 0;
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() || LocalFileUtil.isSupportedFile(child)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The size as shown: bytes, K or M with one decimal. */
    public String getSizeText() {
        long size = file.length();
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        }
        return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024.0));
    }
}
