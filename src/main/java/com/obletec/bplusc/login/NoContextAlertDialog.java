/*
 * Activity that hosts a login-failure ReaderDialog with retry and cancel buttons, tracking at most
 * one instance in a static field. onCreate builds and shows the dialog only when no instance is
 * tracked; finishExisting finishes the tracked one, and onDestroy clears the field. Back key
 * events finish the activity before normal dispatch.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

public class NoContextAlertDialog extends CMActivity {

    public static NoContextAlertDialog instance;
    private static View customView;
    private static String message;

    ReaderDialog alertDialog;
    static Handler handler;

    /**
     * Lets other code close the tracked dialog activity; does nothing when none is tracked.
     */
    public static void finishExisting() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLogger.debug("cc",
                "dispatchKeyEvent event: " + event.getAction() + "#KEYCODE_BACK: " + KeyEvent.KEYCODE_BACK + "#KeyCode: " + event.getKeyCode());

        // Runs for both the down and the up event of the back key; the event still goes on to
        // normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.debug("cc", "onCreate");
        // A second activity created while one is tracked shows no dialog.
        if (instance == null) {
            instance = this;
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            alertDialog = new ReaderDialog(
                    this, 0, 2);
            alertDialog.setTitleRes(R.string.login_failed);

            try {
                if (customView != null) {
                    alertDialog.setBodyView(customView);
                }

                if (message != null) {
                    alertDialog.setMessage(message);
                }
                alertDialog.setPositiveButton(R.string.button_retry, new ConfirmClickListener(this));
                alertDialog.setNegativeButton(R.string.button_cancel, new CancelClickListener(this));

                alertDialog.setCancelable(false);
                alertDialog.show();
            } catch (Exception e) {
                // If building or showing the dialog fails, the activity finishes rather than stay
                // open with no dialog.
                finish();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy(){
        // Cleared only when it still points to this activity, so an older instance cannot unset a
        // newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
