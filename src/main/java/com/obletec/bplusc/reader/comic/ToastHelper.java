package com.obletec.bplusc.reader.comic;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the comic reader's toasts. The comic view hands it its context when it is created, so the
 * listeners can show a toast without holding one.
 */
class ToastHelper {
    private static Context appContext;

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static void showToast(String message, int duration) {
        if (appContext != null && message != null) {
            Toast.makeText(appContext, message, duration).show();
        }
    }

    /** A duration of 1 or more shows a long toast, 0 a short one. */
    static void show(String message, int duration) {
        showToast(message, duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
