package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.web.SimpleWebPage;

/**
 * Runs tasks that need a logged-in user. A task runs at once when a user is logged in; otherwise
 * the login screen opens and the task waits until {@link LoginActivity} reports the outcome
 * through {@link #onLoginResult(boolean, String)} or {@link #onLoginCanceled()}.
 */
public final class LoginHelper {

    private static final String TAG = "LoginHelper";

    /** What the user menu offers: logging in, or (a user being logged in) switching user. */
    public enum LoginOption {
        OPTION_LOGIN, OPTION_LOGOUT
    }

    /** The task waiting for the login screen, if any. */
    private static LoginCallback2 loginListener;

    /** The request waiting for the login screen, if any. */
    private static LoginCallback resendListener;

    private LoginHelper() {
    }

    /** Returns the task that waits for the login screen, or null. */
    public static LoginCallback2 getLoginListener() {
        return loginListener;
    }

    /** Returns what the user menu offers for the current login state. */
    public static LoginOption getLoginOption() {
        return LoginModel.isSessionValid() ? LoginOption.OPTION_LOGOUT : LoginOption.OPTION_LOGIN;
    }

    /** Same as {@link #getLoginOption()}. */
    public static LoginOption getLoginType() {
        return getLoginOption();
    }

    /** An intent for the login screen; {@link #login(Context, Intent, LoginCallback2)} sets its target. */
    public static Intent createLoginIntent() {
        return new Intent();
    }

    /** Runs the task now when a user is logged in, otherwise after the login screen. */
    public static void checkLogin(Context context, LoginCallback2 callback) {
        login(context, null, callback);
    }

    public static void checkLoginAndRun(Context context, LoginCallback2 callback) {
        checkLogin(context, callback);
    }

    public static void login(Context context, LoginCallback2 callback) {
        login(context, null, callback);
    }

    public static void requireLogin(Context context, LoginCallback2 callback) {
        checkLogin(context, callback);
    }

    public static void executeAfterLogin(Context context, LoginCallback2 callback) {
        checkLogin(context, callback);
    }

    public static void loginIfNeeded(Context context, LoginCallback2 callback) {
        checkLogin(context, callback);
    }

    public static void loginWithCallback(Context context, LoginCallback2 callback) {
        checkLogin(context, callback);
    }

    public static void startLogin(Context context, LoginCallback2 callback) {
        checkLogin(context, callback);
    }

    public static void startLogin(Context context, LoginOption option, LoginCallback2 callback) {
        performLoginAction(context, option, callback);
    }

    /**
     * Runs the task now when a user is logged in, otherwise opens the login screen with the given
     * intent (or a plain one) and runs the task after it.
     */
    public static void login(Context context, Intent intent, LoginCallback2 callback) {
        if (LoginModel.isSessionValid()) {
            if (callback != null) {
                callback.execute();
            }
            return;
        }
        loginListener = callback;
        resendListener = null;
        openLoginScreen(context, intent);
    }

    /** Resends the request now when a user is logged in, otherwise after the login screen. */
    public static void runWithLogin(Context context, LoginCallback callback) {
        if (LoginModel.isSessionValid()) {
            if (callback != null) {
                callback.resendRequest(true);
            }
            return;
        }
        resendListener = callback;
        loginListener = null;
        openLoginScreen(context, null);
    }

    public static void showLogin(Context context, LoginCallback callback) {
        runWithLogin(context, callback);
    }

    public static void showLogin(Context context, LoginCallback2 callback) {
        checkLogin(context, callback);
    }

    /**
     * The user menu's login entry: logs in when nobody is, otherwise lets the user log in as
     * another user; the task runs after either.
     */
    public static void performLoginAction(Context context, LoginOption option, LoginCallback2 callback) {
        if (option == LoginOption.OPTION_LOGOUT) {
            switchUser(context, option, callback);
        } else {
            login(context, null, callback);
        }
    }

    /**
     * Opens the login screen even when a user is logged in, signing that user out (no automatic
     * login brings the user back) and leaving the account box empty; the task runs after a new login.
     */
    public static void switchUser(Context context, LoginOption option, LoginCallback2 callback) {
        loginListener = callback;
        resendListener = null;
        if (option == LoginOption.OPTION_LOGOUT) {
            LoginModel.reset();
            ReaderPreferences.setAutoLogin(false);
            ReaderPreferences.commit();
        }
        Intent intent = new Intent();
        intent.putExtra("clearEditText", option == LoginOption.OPTION_LOGOUT);
        openLoginScreen(context, intent);
    }

    public static void showUserSwitch(Context context, LoginOption option) {
        switchUser(context, option, null);
    }

    /** Opens a web page; pages of the store need a logged-in user. */
    public static void openWebPage(final Context context, final String url) {
        checkLogin(context, new LoginCallback2() {
            @Override
            public void execute() {
                Intent intent = new Intent(context, SimpleWebPage.class);
                intent.putExtra("URL", url);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    private static void openLoginScreen(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AppLogger.info(TAG, "open login screen");
        context.startActivity(intent);
    }

    /** Called by the login screen with the outcome; the waiting task runs or is told. */
    public static void onLoginResult(boolean success, String reason) {
        LoginCallback2 task = loginListener;
        LoginCallback request = resendListener;
        loginListener = null;
        resendListener = null;
        if (task != null) {
            if (success) {
                task.execute();
            } else {
                task.onLoginFail(reason);
            }
        }
        if (request != null) {
            request.resendRequest(success);
        }
    }

    /** Called when the user leaves the login screen without logging in. */
    public static void onLoginCanceled() {
        LoginCallback2 task = loginListener;
        LoginCallback request = resendListener;
        loginListener = null;
        resendListener = null;
        if (task != null) {
            task.onCancel();
        }
        if (request != null) {
            request.resendRequest(false);
        }
    }
}
