package com.obletec.bplusc.layout;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.LoadingDialogFragment;
import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

/**
 * The login screen: account and password, with a choice to log in automatically next time. The
 * login model reports to {@link #loginHandler}, which keeps the result and completes the
 * progress; the progress then replays the result through {@link #resultHandler} into
 * {@link #handleLoginResult(int, int)}. A successful login (after the optional reminder to bind a
 * phone number) runs the task waiting in {@link LoginHelper}; leaving the screen otherwise tells
 * that task it was cancelled.
 */
public class LoginActivity extends CMActivity {

    private static final String TAG = "LoginActivity";

    /** True while a login screen is open. */
    public static boolean isActive = false;

    EditText accountEditText;
    private EditText passwordEditText;
    private CheckBox autoLoginCheck;

    /** The result the login reported, kept until the progress has finished; -100 for none. */
    int resultWhat = -100;
    int resultArg = -100;
    boolean resultFlag;

    /** Set when the user cancels the progress; the result that follows is dropped. */
    boolean loginCanceled;

    LoadingDialogFragment progressView;

    /** Receives the login model's result. */
    Handler loginHandler = new LoginActivityHandler(this);

    /** Replays the kept result once the progress has finished; 29 carries a server answer. */
    Handler resultHandler = new LoginResultHandler(this);

    /** Steps of the screen: 200 reminder, 201 failure, 202 start, -1 close. */
    Handler actionHandler = new LoginActionHandler(this);

    /** Told by the login failure dialogs; -1 closes the screen. */
    Handler failureCallback = actionHandler;

    /** Told when the reminder to bind a phone number is done: the login counts as finished. */
    Handler remindCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finishLogin(true);
        }
    };

    /** Receives the settings the server sends with the login. */
    Handler dataHandler = new LoginDataHandler(this);

    private final LoginWlanReceiver receiver = new LoginWlanReceiver(this);

    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        isActive = true;

        accountEditText = (EditText) findViewById(R.id.login_account);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        autoLoginCheck = (CheckBox) findViewById(R.id.login_auto);
        Button loginButton = (Button) findViewById(R.id.login_button);
        TextView retrieveText = (TextView) findViewById(R.id.login_retrieve_password);

        accountEditText.addTextChangedListener(new PhoneNumberTextWatcher(this));
        String account = ReaderPreferences.getEptAccountNumber();
        if (account != null && !getIntent().getBooleanExtra("clearEditText", false)) {
            accountEditText.setText(account);
        }
        autoLoginCheck.setChecked(ReaderPreferences.isAutoLogin());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
        retrieveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, MobileUserRetrievePassword.class)
                        .putExtra("SMS_PHONENUM", accountEditText.getText().toString().trim()));
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.beldetix.client.WLANRAPIDLOGIN.LOADING");
        filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        registerReceiver(receiver, filter);
    }

    /** Checks the input, then logs in with the account and password. */
    final void startLogin() {
        String account = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (account.length() == 0) {
            Toast.makeText(this, R.string.register_name_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() == 0) {
            Toast.makeText(this, R.string.wlan_error_message_empty_password, Toast.LENGTH_SHORT).show();
            return;
        }
        prepareLogin();
        showLoginProgress();
        LoginModel.getInstance(this).userPasswordLogin(true, loginHandler);
    }

    /** Stores the typed account and password for the login, and the automatic-login choice. */
    void prepareLogin() {
        loginCanceled = false;
        resultWhat = -100;
        resultArg = -100;
        String account = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        LoginModel.getInstance(this).setCredentials(account, password);
        ReaderPreferences.setEptAccountNumber(account);
        if (autoLoginCheck.isChecked()) {
            ReaderPreferences.setEptPassword(password);
        }
        ReaderPreferences.setAutoLogin(autoLoginCheck.isChecked());
        ReaderPreferences.setRememberPassword(autoLoginCheck.isChecked());
        ReaderPreferences.commit();
    }

    /** Shows the login progress; when it has finished it reports to resultHandler. */
    void showLoginProgress() {
        closeLoginProgress();
        progressView = LoadingDialogFragment.newInstance(resultHandler);
        progressView.setDismissed(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(progressView, "loading");
        ft.commitAllowingStateLoss();
    }

    /** Closes the login progress while it is shown (a progress already dismissed has no manager to close it). */
    private void closeLoginProgress() {
        if (progressView != null && progressView.isAdded()) {
            progressView.reset();
        }
    }

    /**
     * The login's result: 1 logged in, 3 logged in with a newer client on offer, 2 a newer
     * client is required, 4 log in again, 5 failed with the server's code in arg, -2 the
     * text-message token could not be had.
     */
    void handleLoginResult(int what, int arg) {
        AppLogger.info(TAG, "login result " + what + "," + arg);
        if (loginCanceled || what == -100) {
            return;
        }
        closeLoginProgress();
        switch (what) {
            case 1:
            case 3:
                if (LoginModel.isSessionValid()) {
                    actionHandler.sendEmptyMessage(200);
                } else {
                    LoginFailureDialogs.showLoginFailure(this, arg, failureCallback);
                }
                break;
            case 2:
                LoginFailureDialogs.showPlatformUpgradeDialog(this, failureCallback);
                break;
            case 4:
                LoginFailureDialogs.showRelogin(this, failureCallback);
                break;
            case 5:
                LoginFailureDialogs.showLoginFailure(this, arg, failureCallback);
                break;
            default:
                actionHandler.sendEmptyMessage(201);
                break;
        }
    }

    /** A server answer to the login screen's requests: its settings go to dataHandler. */
    void handleServerResponse(String errorType, ResponseData data) {
        if ("0".equals(errorType) && data != null) {
            dataHandler.obtainMessage(17, 0, 0, data).sendToTarget();
        } else {
            AppLogger.error(TAG, "server answer failed: " + errorType);
        }
    }

    /** Ends the screen, running (or failing) the task that waited for the login. */
    final void finishLogin(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        if (success) {
            LocalLoginUtil.getInstance(this).resetWelcomeToast();
        }
        LoginHelper.onLoginResult(success, success ? null : String.valueOf(resultArg));
        finish();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            AppLogger.error(TAG, "receiver: " + e.getMessage());
        }
        closeLoginProgress();
        progressView = null;
        if (!finished) {
            finished = true;
            LoginModel.getInstance(this).cancelAuthenticate();
            LoginHelper.onLoginCanceled();
        }
        super.onDestroy();
    }

    @Override
    public void updateUIResource() {
        super.updateUIResource();
        if (progressView != null && progressView.getDialog() != null) {
            progressView.updateUIResource();
        }
    }
}
