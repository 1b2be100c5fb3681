package com.obletec.bplusc.login;

/**
 * Which bookmark list a login-time request fetched: the user's own, or the newly updated ones.
 */
public enum LoginRequestType {
    GetUserBookmark,
    GetNewBookmark
}
