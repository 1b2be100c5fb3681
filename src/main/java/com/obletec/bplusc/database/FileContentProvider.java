/*
 * Hands out read-only file descriptors for files in one fixed app-private directory, picking the
 * file by the second segment of the uri path. Every other provider operation does nothing: query,
 * insert and getType return null, and delete and update return 0.
 */
package com.obletec.bplusc.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileContentProvider extends ContentProvider {
  
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
       return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        String basePath = "/data/data/com.beldetix.client/jquery/";
        // getPath() of a uri ending in /a/b.js is "/a/b.js", which splits into "", "a" and "b.js",
        // so index 2 is the second path segment; a path with one segment throws
        // ArrayIndexOutOfBoundsException.
        String filePath = basePath + uri.getPath().split("/")[2];
        File file = new File(filePath);
        // Names such as ".." that resolve outside the base directory once canonicalized are
        // refused here with FileNotFoundException.
        if (!isInside(new File(basePath), file)) {
            throw new FileNotFoundException(uri.toString());
        }
        if(file.exists()){
            return ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }else{
            // A name that stays inside the directory but has no file yields null rather than an
            // exception.
            return null;
        }
    }
    
    private static boolean isInside(File baseDir, File file) {
        try {
            // The trailing separator keeps a sibling directory whose name merely starts with the
            // base name, such as jquery2, from passing the prefix test; an IOException while
            // resolving counts as outside.
            String base = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }

}
