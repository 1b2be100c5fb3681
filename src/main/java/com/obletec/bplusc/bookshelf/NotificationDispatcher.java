package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;

/**
 * Opens the screens that need a signed-in user: each intent waits in {@link LocalLoginUtil} until
 * the login it starts has gone through, then is started; a failed login drops it.
 */
public class NotificationDispatcher {

    private final LocalLoginUtil loginUtil;

    private NotificationDispatcher(CMActivity activity) {
        this.loginUtil = LocalLoginUtil.getInstance(activity);
    }

    public static NotificationDispatcher getInstance(CMActivity activity) {
        return new NotificationDispatcher(activity);
    }

    /** Starts the intent once the user is signed in. */
    public void dispatch(Intent intent) {
        loginUtil.loginNoCallback(intent);
    }

    public void loginNoCallback(Intent intent) {
        loginUtil.loginNoCallback(intent);
    }

    /** As dispatch, but with no network the user is told at once instead of waiting. */
    public void dispatchOffline(Context context, Intent intent) {
        loginUtil.loginFromIntent(context, intent);
    }

    /** Signs in for the intent (none: just signs in), telling the user at once when offline. */
    public void loginFromIntent(Context context, Intent intent) {
        loginUtil.loginFromIntent(context, intent);
    }

    /** Forgets any intent still waiting for a login. */
    public void release() {
        loginUtil.clearPendingIntent();
    }

    /** Signs in and tells the listener how it went. */
    public void notifyListener(LoginResultListener listener) {
        loginUtil.loginWithCallback(listener);
    }

    /** Goes on with the intent that waited while the app was being woken up. */
    public void dispatchPending() {
        loginUtil.onPendingLogin();
    }

    /** The result of the login or upgrade screen: the waiting intent goes on, or is dropped. */
    public void onActivityResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            loginUtil.onPendingLogin();
        } else {
            loginUtil.onLoginFailed();
        }
    }
}
