/*
 * Persists page bookmarks for one book in its own SharedPreferences file, mapping each page
 * number, written as a decimal string key, to the time in milliseconds it was added. The
 * constructor opens the file and its editor once; add and remove write through that editor and
 * commit at once, and getBookmarks rebuilds a newest-first list from every stored entry.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.database.model.BookmarkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class BookmarkStore {
    private static String bookmarkPrefix = "LocalPDFBookMark";

    private Context context;
    private String bookPath;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor; 

    
    public BookmarkStore(Context c, String p) {
        context = c;
        // Slashes become spaces so the path can be part of a preferences file name:
        // "/sdcard/a.pdf" gives " sdcard a.pdf".
        bookPath = p.replaceAll("/", " ");
        openPrefs();
    }
    
    private void openPrefs() {
        prefs = context.getSharedPreferences(bookmarkPrefix + " " + bookPath, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
    
    public ArrayList getBookmarks() {
        Map map = prefs.getAll();
        ArrayList list = new ArrayList();
        if(null != map){
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Every key must parse as an int and every value must be a Long, as addBookmark
                // writes them.
                long addedTime = ((Long) map.get(key)).longValue();
                BookmarkItem bookmarkItem = new BookmarkItem("bookmark", Integer.valueOf(key).intValue(), addedTime);
                
                list.add(bookmarkItem);
            }
        }
        
        Collections.sort(list, new BookmarkComparator(this));
        
        return list;
    }
    
    public boolean hasBookmark(int pageNumber) {
        try {
            // A page with no entry unboxes null and throws, which the catch turns into false.
            long ret = (Long) prefs.getAll().get("" + pageNumber);
            if(ret > 0) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    
    public void addBookmark(int pageNumber) {
        long curTime = System.currentTimeMillis();
        prefsEditor.putLong("" + pageNumber, curTime);
        prefsEditor.commit();
    }
    
    public void removeBookmark(int pageNumber) {
        prefsEditor.remove("" + pageNumber);
        prefsEditor.commit();
    }
}
