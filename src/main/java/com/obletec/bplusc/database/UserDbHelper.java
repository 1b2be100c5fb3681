/*
 * Reads and writes the current user's row of the scrawlcount table through the sharedDatabase
 * connection inherited from DatabaseHolder. The user is the id LoginModel reports, with null taken
 * as the empty string. Record fields and columns are paired by position: COLUMNS, valuesOf and the
 * assignments in queryUserRecord all use one order, so a column added or moved must change in all
 * three. Each reading or writing method first checks that the shared database is open; otherwise
 * it returns null, -1 or 0 without touching it.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.model.UserRecord;
import com.obletec.bplusc.login.LoginModel;

/**
 * The current user's row of the scrawlcount table: which guides the user has seen, and for
 * which client version.
 */
public class UserDbHelper extends DatabaseHolder {

    private static final String TABLE = "scrawlcount";

    /** UserRecord field -> column, flags then versions. */
    private static final String[] COLUMNS = {
        "user_clicked_falg", "user_mnpaper_menu_clicked_falg", "user_magzine_clicked_falg",
        "user_comic_clicked_falg", "user_bookshelf_clicked_falg", "user_book_clicked_falg",
        "user_mnpaper_clicked_falg", "client_version", "mnpaper_menu_client_version",
        "magzine_client_version", "comic_client_version", "bookshelf_client_version",
        "book_client_version", "mnpaper_client_version"
    };

    public UserDbHelper(Context context) {
        super(context);
    }

    /**
     * The connection belongs to the base class; when it is absent or closed, callers return their
     * empty result instead of throwing.
     */
    private boolean ready() {
        return sharedDatabase != null && sharedDatabase.isOpen();
    }

    /**
     * A missing login becomes "", so the where-clause then matches only rows whose user_id is the
     * empty string rather than binding a null argument.
     */
    private static String userId() {
        String id = LoginModel.getUserId();
        return id == null ? "" : id;
    }

    /**
     * Entry i is the value for COLUMNS[i]; for example, entry 7 is clientVersion for
     * client_version.
     */
    private static String[] valuesOf(UserRecord r) {
        return new String[] {
            r.userClickedFlag, r.mainPageGuideFlag, r.magazineGuideFlag, r.comicReaderGuideFlag,
            r.bookshelfGuideFlag, r.bookReaderGuideFlag, r.mnpaperGuideFlag, r.clientVersion,
            r.mainPageGuideVersion, r.magazineGuideVersion, r.comicReaderGuideVersion,
            r.bookshelfGuideVersion, r.bookReaderGuideVersion, r.mnpaperGuideVersion
        };
    }

    /** The current user's record, or null when the user has none yet. */
    public UserRecord queryUserRecord() {
        if (!ready()) {
            return null;
        }
        // A null projection fetches every column, so each column is looked up by name below.
        Cursor c = sharedDatabase.query(TABLE, null, "user_id = ?", new String[] { userId() }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] v = new String[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                // A column missing from the table gives index -1, which is read as null instead of
                // failing.
                int index = c.getColumnIndex(COLUMNS[i]);
                v[i] = index < 0 ? null : c.getString(index);
            }
            UserRecord r = new UserRecord();
            r.userId = c.getString(c.getColumnIndex("user_id"));
            r.userClickedFlag = v[0];
            r.mainPageGuideFlag = v[1];
            r.magazineGuideFlag = v[2];
            r.comicReaderGuideFlag = v[3];
            r.bookshelfGuideFlag = v[4];
            r.bookReaderGuideFlag = v[5];
            r.mnpaperGuideFlag = v[6];
            r.clientVersion = v[7];
            r.mainPageGuideVersion = v[8];
            r.magazineGuideVersion = v[9];
            r.comicReaderGuideVersion = v[10];
            r.bookshelfGuideVersion = v[11];
            r.bookReaderGuideVersion = v[12];
            r.mnpaperGuideVersion = v[13];
            return r;
        } finally {
            c.close();
        }
    }

    public long insertUserRecord(UserRecord record) {
        if (record == null || !ready()) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        // A record without an id is stored under the logged-in user, so a later queryUserRecord
        // finds it.
        cv.put("user_id", record.userId == null ? userId() : record.userId);
        String[] v = valuesOf(record);
        for (int i = 0; i < COLUMNS.length; i++) {
            cv.put(COLUMNS[i], v[i]);
        }
        // Returns the new row id, or -1 when the insert fails. A second insert for the same user
        // adds another row unless the schema forbids it, and queryUserRecord reads only the first
        // match.
        return sharedDatabase.insert(TABLE, null, cv);
    }

    /** One column of the current user's row, or null. */
    public String queryColumn(String column) {
        if (!ready()) {
            return null;
        }
        // The caller chooses the column, and only the first matching row is read.
        Cursor c = sharedDatabase.query(TABLE, new String[] { column }, "user_id = ?", new String[] { userId() }, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Unlike the queries, the selection comes from the caller and is not limited to the current
     * user. Returns the number of rows changed, or 0 when the database is not open.
     */
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return ready() ? sharedDatabase.update(TABLE, values, selection, selectionArgs) : 0;
    }
}
