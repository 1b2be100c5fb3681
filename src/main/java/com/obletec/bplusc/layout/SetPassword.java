/*
 * Lets the user choose a new password after the security question was answered. onCreate builds
 * two masked fields and a confirm button in code. submit checks the typed values, then sends the
 * answer and the encrypted password through ModifyPasswordPresenter. resultHandler receives the
 * presenter's result code and either closes the page or keeps it open.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.beldetix.client.R;

/**
 * Sets a new password once the security question was answered (the answer comes as the extra
 * "answer"): the password is typed twice, must have at least four characters, and is sent
 * encrypted.
 */
public class SetPassword extends CMActivity {

    private EditText passwordEdit;
    private EditText repeatEdit;
    /**
     * Read once from the "answer" extra in onCreate and sent with every attempt; it stays null
     * when the extra is missing.
     */
    private String answer;

    /**
     * arg1 0 shows the success toast and closes the page. Any other code keeps the page and its
     * fields, so the user can submit again.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                Toast.makeText(SetPassword.this, R.string.personal_modify_password_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(SetPassword.this, R.string.personal_modify_password_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answer = getIntent().getStringExtra("answer");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        passwordEdit = passwordField();
        repeatEdit = passwordField();
        layout.addView(passwordEdit);
        layout.addView(repeatEdit);
        Button confirm = new Button(this);
        confirm.setText(R.string.button_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    private EditText passwordField() {
        EditText edit = new EditText(this);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setHint(R.string.wlan_login_password2);
        return edit;
    }

    /**
     * Checks run in order, and only the first failing one is shown. Only the first field is
     * checked for length; the second just has to equal it. For example, "abc" stops at the length
     * check (3 < 4), while "abcd" repeated as "abce" fails the match and shows the generic failure
     * message.
     */
    final void submit() {
        String password = passwordEdit.getText().toString();
        if (password.length() == 0) {
            Toast.makeText(this, R.string.wlan_error_message_empty_password, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 4) {
            Toast.makeText(this, R.string.wlan_error_message_password_length_less_than_four, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(repeatEdit.getText().toString())) {
            Toast.makeText(this, R.string.personal_modify_password_failed, Toast.LENGTH_SHORT).show();
        } else {
            Bundle args = new Bundle();
            args.putString("answer", answer);
            // The login model encrypts the password before it goes into the bundle, so the
            // presenter never receives the typed text.
            args.putString("newPassword", LoginModel.getInstance(this).encryptPassword(password));
            new ModifyPasswordPresenter(this, resultHandler).sendWithArgs(args);
        }
    }
}
