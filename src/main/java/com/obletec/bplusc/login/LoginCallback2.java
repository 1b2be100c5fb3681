package com.obletec.bplusc.login;

import com.obletec.bplusc.logging.AppLogger;

/**
 * A task that needs a logged-in user. {@link LoginHelper} runs {@link #execute()} at once when a
 * user is logged in, otherwise after the login screen has logged one in.
 */
public abstract class LoginCallback2 {

    /** Runs the task; the user is logged in. */
    public abstract void execute();

    /** The login failed with the given reason; the task does not run. */
    public void onLoginFail(String reason) {
        AppLogger.info("LoginCallback2", "login failed: " + reason);
    }

    /** The user left the login screen; the task does not run. */
    public void onCancel() {
        AppLogger.info("LoginCallback2", "login cancelled");
    }
}
