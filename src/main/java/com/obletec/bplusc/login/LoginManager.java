package com.obletec.bplusc.login;

import android.content.Context;

/**
 * The name the web pages use for {@link LoginHelper}.
 */
public final class LoginManager {

    private LoginManager() {
    }

    public static LoginHelper.LoginOption getLoginOption() {
        return LoginHelper.getLoginOption();
    }

    public static void login(Context context, LoginCallback2 callback) {
        LoginHelper.login(context, callback);
    }

    /** The user menu's login entry, without a task to run afterwards. */
    public static void loginWithOption(Context context, LoginHelper.LoginOption option) {
        LoginHelper.performLoginAction(context, option, null);
    }
}
