/*
 * Immutable holder of a user's id, account name and phone number; the constructor sets each one
 * once and its getter returns it unchanged.
 */
package com.belratix.mandroid.info;

/**
 * The user a log entry is about.
 */
public class UserInfo {
    private final String uid;
    private final String accountName;
    private final String phoneNumber;

    public UserInfo(String uid, String accountName, String phoneNumber) {
        this.uid = uid;
        this.accountName = accountName;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
