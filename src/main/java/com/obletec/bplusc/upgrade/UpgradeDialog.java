package com.obletec.bplusc.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.beldetix.client.R;
import com.obletec.bplusc.httpservice.response.ServerResponseInfo;
import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Asks the user to install the new client version. Type 1: the server no longer serves this
 * version, so the login fails unless the user upgrades; type 2: the upgrade is offered and the
 * login goes on without it; any other type only informs. "Upgrade" opens the download address
 * (the "update_url" extra, else the one the last update check stored).
 */
public class UpgradeDialog extends Activity {

    /** The extra holding the upgrade type; the callers know it under these names. */
    public static final String EXTRA_UPGRADE_TYPE = "upgrade_type";
    public static final String EXTRA_TYPE = EXTRA_UPGRADE_TYPE;
    public static final String UPGRADE_TYPE_KEY = EXTRA_UPGRADE_TYPE;
    public static final String DIALOG_TYPE_KEY = EXTRA_UPGRADE_TYPE;
    public static final String WINDOW_TYPE = EXTRA_UPGRADE_TYPE;
    public static final String UPGRADE_STATE = EXTRA_UPGRADE_TYPE;

    /** Result codes for the login that opened this screen. */
    public static final int RESULT_LOGIN_FAILED = RESULT_FIRST_USER + 1;
    public static final int RESULT_LOGIN_CONTINUE = RESULT_FIRST_USER + 2;
    public static final int RESULT_IGNORED = RESULT_FIRST_USER + 3;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int type = getIntent().getIntExtra(EXTRA_UPGRADE_TYPE, 0);
        String url = getIntent().getStringExtra("update_url");
        if (url == null || url.length() == 0) {
            url = ReaderPreferences.getUpdateUrl();
        }
        final String updateUrl = url;
        String message = ServerResponseInfo.upgradeMessage;
        if (message == null || message.length() == 0) {
            message = ReaderPreferences.getUpdateMessage();
        }
        if (message == null || message.length() == 0) {
            message = getString(R.string.server_response_7070);
        }
        // Until the user chooses, leaving the screen counts as the type's default answer.
        setResult(type == 1 ? RESULT_LOGIN_FAILED : type == 2 ? RESULT_LOGIN_CONTINUE : RESULT_IGNORED);
        dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (updateUrl != null && updateUrl.length() > 0) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                            } catch (android.content.ActivityNotFoundException e) {
                                // nothing can open the address
                            }
                        }
                        setResult(type == 1 ? RESULT_LOGIN_FAILED : RESULT_IGNORED);
                        finish();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
