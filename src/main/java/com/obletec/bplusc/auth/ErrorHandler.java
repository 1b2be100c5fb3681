package com.obletec.bplusc.auth;

import android.app.Activity;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorMessages;

/**
 * Tells the user what went wrong with a request: the text for the server's result code.
 */
public class ErrorHandler {

    private final Activity activity;

    private ErrorHandler(Activity activity) {
        this.activity = activity;
    }

    public static ErrorHandler getInstance(Activity activity) {
        return new ErrorHandler(activity);
    }

    public void handleError(int errorCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, ErrorMessages.getMessage(String.valueOf(errorCode)), Toast.LENGTH_SHORT).show();
    }
}
