/*
 * Runs the phone-number binding screen. onClick checks which of its three buttons was tapped. The
 * get-code and bind taps each go out through a presenter, with a spinner shown, and the answer
 * comes back through handleResult with a request type telling which request it was. The canceled
 * flag is cleared at each send; when it is set, handleResult drops the answer. A static field
 * exposes the open screen to other code.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.BindPayMsisdnPresenter;
import com.obletec.bplusc.presenter.SmsVerifyCodePresenter;
import com.beldetix.client.R;

/**
 * Binds a phone number to the account, so that orders can be paid with the phone bill. The user
 * asks for a verification code sent to the number, then sends number and code. The screen closes
 * with RESULT_OK once the server has bound the number; a cancelled wait drops the answer.
 */
public class BindPaymentNumber extends CMActivity implements View.OnClickListener {
    /** Request types of the presenters' answers. */
    static final int REQUEST_VERIFY_CODE = 33;
    static final int REQUEST_BIND = 34;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this screen, so
     * destroying an older screen does not wipe a newer one's reference.
     */
    private static BindPaymentNumber instance;

    /**
     * Package-visible rather than private, so other classes of this package can reach it; send
     * resets it to false.
     */
    boolean canceled;
    /**
     * Given to each presenter, which answers through it.
     */
    private final Handler handler = new BindPaymentHandler(this);
    private EditText numberText;
    private EditText codeText;
    private Button codeButton;
    private Button bindButton;
    private LoadingDialog loadingDialog;

    /** The screen now open, or null. */
    public static BindPaymentNumber getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.bind_payment_number);
        ((TextView) findViewById(R.id.bind_payment_title)).setText(R.string.bindText1);
        numberText = (EditText) findViewById(R.id.bind_payment_number);
        codeText = (EditText) findViewById(R.id.bind_payment_code);
        codeButton = (Button) findViewById(R.id.bind_payment_get_code);
        bindButton = (Button) findViewById(R.id.bind_payment_confirm);
        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        findViewById(R.id.bind_payment_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The number is read before the button is checked, so an empty number blocks both the code
        // and the bind request but not cancel, which is tested first.
        String number = numberText.getText().toString().trim();
        if (v.getId() == R.id.bind_payment_cancel) {
            finish();
        } else if (number.length() == 0) {
            numberText.requestFocus();
        } else if (v == codeButton) {
            Bundle args = new Bundle();
            args.putString("msisdn", number);
            send(new SmsVerifyCodePresenter(this, handler), args);
        } else if (v == bindButton) {
            Bundle args = new Bundle();
            args.putString("msisdn", number);
            // The code is sent trimmed and may be empty; only the number is checked here.
            args.putString("verifyCode", codeText.getText().toString().trim());
            send(new BindPayMsisdnPresenter(this, handler), args);
        }
    }

    private void send(com.obletec.bplusc.presenter.AbsPresenter presenter, Bundle args) {
        // Cleared before each request, so an earlier cancelled wait does not drop this answer.
        canceled = false;
        // The dialog is built once and reused for later requests; its cancel listener is attached
        // only at that first build.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, true);
            loadingDialog.init();
            loadingDialog.setCancelListener(new BindPaymentCancelListener(this));
        }
        loadingDialog.show();
        presenter.sendWithArgs(args);
    }

    /**
     * status is the server's result code, "0" on success.
     */
    final void handleResult(String status, int requestCode) {
        // The spinner is dismissed before the cancel check, so it does not stay on screen after an
        // answer to a cancelled wait.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (canceled) {
            return;
        }
        // Any status other than "0", null included, shows the matching error text and leaves the
        // screen open for another try.
        if (!"0".equals(status)) {
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_BIND) {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
            // RESULT_OK tells the calling screen that the number is now bound.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_VERIFY_CODE) {
            // Once a code has been sent, focus moves to the code box so the user can type it in.
            codeText.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
