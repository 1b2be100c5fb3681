/*
 * Sets the account's security question and answer. onCreate builds the fields and buttons in code
 * and registers for skin switches. sendRequest checks the input and hands it to
 * SetMySecurityQuestionPresenter, which reports to handler; the result code ends up in
 * handleResult. The page acts differently when it is exactly this class than when a subclass runs
 * it: only the exact class adds the registration header and opens the closing page.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.SetMySecurityQuestionPresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.HashMap;

/**
 * Sets the account's security question and answer, which later let the user reset a forgotten
 * password. "Later" closes the page without setting them.
 */
public class WLanSetMySecurity extends CMActivity {

    private EditText questionEdit;
    private EditText answerEdit;
    private Button confirmButton;
    /**
     * Given to the presenter as the target of its answer; a WLanSetMySecurityHandler bound to this
     * page.
     */
    private final Handler handler = new WLanSetMySecurityHandler(this);
    private final WLanSetMySecuritySkinReceiver skinReceiver = new WLanSetMySecuritySkinReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        questionEdit = new EditText(this);
        questionEdit.setHint(R.string.register_end_question);
        answerEdit = new EditText(this);
        answerEdit.setHint(R.string.register_end_answer);
        confirmButton = new Button(this);
        confirmButton.setText(R.string.button_confirm);
        confirmButton.setOnClickListener(new WLanSetMySecurityConfirmListener(this));
        Button laterButton = new Button(this);
        laterButton.setText(R.string.button_cancel);
        laterButton.setOnClickListener(new WLanSetMySecurityFinishListener(this));
        layout.addView(questionEdit);
        layout.addView(answerEdit);
        layout.addView(confirmButton);
        layout.addView(laterButton);
        setContentView(layout);
        // Paired with the unregisterReceiver call in onDestroy. The receiver is registered only
        // here, so each page created unregisters exactly one registration.
        registerReceiver(skinReceiver, new IntentFilter("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
    }

    /** Whether this page follows a registration (the My Space page extends it). */
    private boolean afterRegistration() {
        // Compares the exact class, so any subclass gets false even though it inherits every
        // method. This keeps the registration header and the closing page out of subclasses.
        return getClass() == WLanSetMySecurity.class;
    }

    /** Sends the question and answer; both must be filled in. */
    final void sendRequest() {
        String question = questionEdit.getText().toString().trim();
        String answer = answerEdit.getText().toString().trim();
        if (question.length() == 0 || answer.length() == 0) {
            Toast.makeText(this, R.string.input_key, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle args = new Bundle();
        args.putString("question", question);
        args.putString("answer", answer);
        // Only after a registration does the request name the account, taken from the static
        // WLanRegister.encodedUserName. That value is shared state left by the registration page;
        // if it was never set, the header holds null.
        if (afterRegistration()) {
            // the question is the account's just registered, named as the registration named it
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-msisdn", WLanRegister.encodedUserName);
            args.putSerializable("headers", headers);
        }
        new SetMySecurityQuestionPresenter(this, handler).sendWithArgs(args);
    }

    /**
     * The server's result: "0" set (after a registration the closing page shows what was set),
     * "7071" the session must be renewed first, else failed.
     */
    final void handleResult(String code) {
        if ("0".equals(code)) {
            if (afterRegistration()) {
                // The extras re-read and trim the fields, so the closing page shows what was just
                // sent, unless the user edited a field while the request ran.
                startActivity(new Intent(this, WLanRegisterEnd.class)
                        .putExtra("question", questionEdit.getText().toString().trim())
                        .putExtra("answner", answerEdit.getText().toString().trim()));
            }
            finish();
        } else if ("7071".equals(code)) {
            // A new session dialog opens only when dismissStaleDialogs returns false. The retry
            // callback is handed over so that the request can be run again after the session is
            // renewed.
            if (!SessionErrorDialog.dismissStaleDialogs(this)) {
                new SessionErrorDialog(this).handleSessionError(true, code, new WLanSetMySecurityRetryCallback(this));
            }
        } else {
            // Any other code is turned into a message by ErrorMessages. The page stays open with
            // its fields unchanged.
            Toast.makeText(this, ErrorMessages.getMessage(code), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateUIResource() {
        super.updateUIResource();
        // The theme may have changed, so the confirm button's background is fetched from
        // ThemeResources again each time the page redraws.
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(skinReceiver);
        super.onDestroy();
    }
}
