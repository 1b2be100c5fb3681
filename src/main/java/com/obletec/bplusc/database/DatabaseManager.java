package com.obletec.bplusc.database;

import android.database.Cursor;

import com.obletec.bplusc.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide jobs on the shared database: the guest's shopping cart (the shoppingcart
 * table: contentId, count) and the closing of the connection when the client quits.
 */
public final class DatabaseManager {

    private DatabaseManager() {
    }

    private static boolean ready() {
        return DatabaseHolder.sharedDatabase != null && DatabaseHolder.sharedDatabase.isOpen();
    }

    /** The cart's books, each as {contentId, count}. */
    public static List<String[]> getCartBooks() {
        List<String[]> books = new ArrayList<String[]>();
        if (!ready()) {
            return books;
        }
        Cursor c = DatabaseHolder.sharedDatabase.query("shoppingcart", new String[] { "contentId", "count" }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                books.add(new String[] { c.getString(0), c.getString(1) });
            }
        } finally {
            c.close();
        }
        return books;
    }

    /** The cart as the guest cart request sends it: "contentId:count" items joined by commas. */
    public static String toCartContent(List<String[]> books) {
        StringBuilder sb = new StringBuilder();
        if (books != null) {
            for (String[] book : books) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(book[0]).append(':').append(book[1] == null ? "1" : book[1]);
            }
        }
        return sb.toString();
    }

    public static void clearCart() {
        if (ready()) {
            DatabaseHolder.sharedDatabase.delete("shoppingcart", null, null);
        }
    }

    /** After a login the server keeps the cart, so the guest's local cart is emptied. */
    public static void cleanup() {
        clearCart();
    }

    /** Closes the shared connection as the client quits; the next user opens it again. */
    public static void reset() {
        DatabaseHolder.closeDatabase();
        DatabaseHolder.sharedDatabase = null;
    }

    /** A log line of the given level ("d", "i", "e"; anything else: verbose). */
    public static void log(String level, String message) {
        if ("d".equals(level)) {
            AppLogger.debug("DatabaseManager", message);
        } else if ("i".equals(level)) {
            AppLogger.info("DatabaseManager", message);
        } else if ("e".equals(level)) {
            AppLogger.error("DatabaseManager", message);
        } else {
            AppLogger.info("DatabaseManager", message);
        }
    }
}
