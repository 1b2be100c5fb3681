/*
 * Keeps the shelf's folders in the folder table of the shared connection: lookups by id or name, a
 * list of all folders ordered by update_date, a plain insert, and a save that updates by folder_id
 * and otherwise inserts. Every method first checks that the shared connection is open, and unlike
 * DatabaseHelper it never opens it itself, so another holder must open it first. While it is
 * closed, reads give false, null or an empty list, and writes give -1 or 0.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.database.model.FolderRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's folders: the folder table (folder_id, folder_name, update_date).
 */
public class FolderTable extends DatabaseHolder {

    private static final String TABLE = "folder";

    public FolderTable(Context context) {
        super(context);
    }

    /**
     * Only checks the connection; it neither creates the helper nor reopens a closed database.
     */
    private boolean ready() {
        return sharedDatabase != null && sharedDatabase.isOpen();
    }

    /**
     * Fetches just the folder_id column, since only the row count matters; true when at least one
     * row matches.
     */
    private boolean any(String selection, String[] args) {
        if (!ready()) {
            return false;
        }
        Cursor c = sharedDatabase.query(TABLE, new String[] { "folder_id" }, selection, args, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * A null id is answered false before any query is run, as is a null name in hasName.
     */
    public boolean exists(String folderId) {
        return folderId != null && any("folder_id = ?", new String[] { folderId });
    }

    public boolean hasId(String folderId) {
        return exists(folderId);
    }

    public boolean hasName(String name) {
        return name != null && any("folder_name = ?", new String[] { name });
    }

    /** The folder's row, or null. */
    public FolderRecord query(String folderId) {
        if (folderId == null || !ready()) {
            return null;
        }
        Cursor c = sharedDatabase.query(TABLE, null, "folder_id = ?", new String[] { folderId }, null, null, null);
        try {
            // No matching row gives null; when several rows share the id, the first one returned
            // is used.
            if (!c.moveToFirst()) {
                return null;
            }
            FolderRecord r = new FolderRecord();
            r.folderId = c.getString(c.getColumnIndex("folder_id"));
            r.folderName = c.getString(c.getColumnIndex("folder_name"));
            r.lastTime = c.getLong(c.getColumnIndex("update_date"));
            return r;
        } finally {
            c.close();
        }
    }

    /** Every folder, oldest first. */
    public List<FolderInfo> getAll() {
        List<FolderInfo> list = new ArrayList<FolderInfo>();
        if (!ready()) {
            return list;
        }
        // Ascending update_date, so the least recently updated folder comes first.
        Cursor c = sharedDatabase.query(TABLE, null, null, null, null, null, "update_date");
        try {
            while (c.moveToNext()) {
                FolderInfo f = new FolderInfo();
                f.id = c.getString(c.getColumnIndex("folder_id"));
                f.name = c.getString(c.getColumnIndex("folder_name"));
                f.time = c.getLong(c.getColumnIndex("update_date"));
                list.add(f);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Stores the record as given, lastTime included even when it is 0; returns the new row id, or
     * -1 when not ready, given null, or when the insert fails.
     */
    public long insert(FolderRecord record) {
        if (record == null || !ready()) {
            return -1;
        }
        ContentValues v = new ContentValues();
        v.put("folder_id", record.folderId);
        v.put("folder_name", record.folderName);
        v.put("update_date", record.lastTime);
        return sharedDatabase.insert(TABLE, null, v);
    }

    /** Writes the folder, adding it when its id is new. */
    public void save(FolderInfo folder) {
        if (folder == null || !ready()) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("folder_id", folder.id);
        v.put("folder_name", folder.name);
        // A time of 0 is stamped with the current time, so a new folder saved with time 0 sorts
        // last in getAll.
        v.put("update_date", folder.time != 0 ? folder.time : System.currentTimeMillis());
        // Update, then insert: zero rows changed means the id is new, so the same values are
        // inserted.
        if (sharedDatabase.update(TABLE, v, "folder_id = ?", new String[] { String.valueOf(folder.id) }) == 0) {
            sharedDatabase.insert(TABLE, null, v);
        }
    }

    /**
     * Both pass the selection straight through, so a null selection touches every folder; they
     * return 0 rather than -1 when the connection is closed.
     */
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return ready() ? sharedDatabase.update(TABLE, values, selection, selectionArgs) : 0;
    }

    public int delete(String selection, String[] selectionArgs) {
        return ready() ? sharedDatabase.delete(TABLE, selection, selectionArgs) : 0;
    }
}
