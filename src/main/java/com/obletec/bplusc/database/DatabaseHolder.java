package com.obletec.bplusc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the shared database connection.
 */
public class DatabaseHolder {

    protected static SQLiteDatabase sharedDatabase;

    protected static ReaderDatabaseHelper sharedHelper;
    
    protected Context context;

    /**
     * Constructor.
     * 
     * @param context
     */
    public DatabaseHolder(Context context) {
        
        this.context = context.getApplicationContext();
        
        if (sharedHelper == null) {
            sharedHelper = new ReaderDatabaseHelper(this.context);
        }
        
        if (sharedDatabase == null) {
            sharedDatabase = sharedHelper.getWritableDatabase();
        }
        
        checkDatabase();
        
    }

    /**
     * close current database
     */
    public static void closeDatabase() {
        if(sharedDatabase != null && sharedDatabase.isOpen()) {
            sharedDatabase.close();
        }
    }
    
    /**
     * Reopens the database if it is closed or was dropped; returns whether it is locked by the
     * current thread.
     */
    protected boolean checkDatabase() {
        
        if (sharedHelper == null) {
            sharedHelper = new ReaderDatabaseHelper(context);
        }
        if (sharedDatabase == null || !sharedDatabase.isOpen()) {
            sharedDatabase = sharedHelper.getWritableDatabase();
        }

        if (sharedDatabase.isDbLockedByCurrentThread()) {
            return true;
        }
        
        return false;
        
    }
    
}
