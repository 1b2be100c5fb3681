package com.beldetix.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the store server stand-in: the accounts and each user's state, kept in memory while the server
 * runs (bookmarks, notes, favourites, cloud shelf, comments, votes and marks, cart, user info, security
 * question). Guests get an id of their own.
 */
final class Accounts {

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private int guests;
    /** The account that last signed in or asked for its security question. */
    private String session;
    private int ids;

    synchronized String session() {
        return session;
    }

    synchronized void setSession(String name) {
        session = name;
    }

    synchronized Account find(String name) {
        return name == null ? null : accounts.get(name);
    }

    /** Keeps a new account; null when the name is taken. */
    synchronized Account register(String name, String password) {
        if (accounts.containsKey(name)) {
            return null;
        }
        Account account = new Account(name, password);
        accounts.put(name, account);
        return account;
    }

    /** The state of the named user (a registered account or a guest id); kept from its first use. */
    synchronized Account state(String name) {
        String key = name == null ? "" : name;
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account(key, null);
            accounts.put(key, account);
        }
        return account;
    }

    /** The average of the users' numbers kept under the key (a content's marks), "0" when none. */
    synchronized String average(String key) {
        int sum = 0;
        int n = 0;
        for (Account account : accounts.values()) {
            if (account.info.containsKey(key)) {
                sum += Integer.parseInt(account.info.get(key));
                n++;
            }
        }
        return n == 0 ? "0" : String.valueOf((double) sum / n);
    }

    /** How many users keep something under the key (a content's votes). */
    synchronized int count(String key) {
        int n = 0;
        for (Account account : accounts.values()) {
            if (account.info.containsKey(key)) {
                n++;
            }
        }
        return n;
    }

    synchronized String newGuest() {
        return "guest" + (++guests);
    }

    synchronized String nextId(String prefix) {
        return prefix + (++ids);
    }

    /** One user: sign-in data and what the user keeps on the server. */
    static final class Account {
        final String name;
        String password;
        String question;
        String answer;
        final Map<String, String> info = new LinkedHashMap<String, String>();
        /** By bookmark id: contentId, chapterId, position, markType, time ... */
        final Map<String, Map<String, String>> bookmarks = new LinkedHashMap<String, Map<String, String>>();
        final Map<String, Map<String, String>> notes = new LinkedHashMap<String, Map<String, String>>();
        final List<String> favourites = new ArrayList<String>();
        /** The cloud shelf by content id. */
        final Map<String, Map<String, String>> shelf = new LinkedHashMap<String, Map<String, String>>();
        final Map<String, Integer> cart = new LinkedHashMap<String, Integer>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
            info.put("nickName", name);
        }

        boolean registered() {
            return password != null;
        }
    }
}
