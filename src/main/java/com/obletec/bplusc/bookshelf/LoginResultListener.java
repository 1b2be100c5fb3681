package com.obletec.bplusc.bookshelf;

/** Told how a login the shelf started went. */
public interface LoginResultListener {

    void loginSuccess();

    void loginFailed();
}
