package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.beldetix.client.R;

/**
 * Changes the WLAN account's password: the old one and the new one twice; the reply comes to
 * WlanModifyPasswordHandler, which keeps the new password when the user lets it be remembered.
 */
public class WlanModifyPassword extends CMActivity {

    /** The user left the wait; the reply only ends it. */
    boolean cancelled;

    /** The new password as sent (encrypted). */
    String newPassword;

    final Handler handler = new Handler();

    private final Handler resultHandler = new WlanModifyPasswordHandler(this);

    EditText oldEdit;

    EditText newEdit;

    EditText repeatEdit;

    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonSecondaryPageLayout page = new CommonSecondaryPageLayout(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        oldEdit = passwordField(form);
        newEdit = passwordField(form);
        repeatEdit = passwordField(form);
        Button submit = new Button(this);
        submit.setText(R.string.button_confirm);
        submit.setOnClickListener(new WlanPasswordClickListener(this));
        form.addView(submit);
        page.addView(form, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(page);
    }

    private EditText passwordField(LinearLayout form) {
        EditText edit = new EditText(this);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** Checks the fields and sends the change. */
    void submit() {
        String oldPassword = oldEdit.getText().toString();
        String password = newEdit.getText().toString();
        if (oldPassword.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.wlan_error_message_empty_password, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 4) {
            Toast.makeText(this, R.string.wlan_error_message_password_length_less_than_four, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(repeatEdit.getText().toString())) {
            Toast.makeText(this, R.string.personal_modify_password_failed, Toast.LENGTH_SHORT).show();
        } else {
            LoginModel model = LoginModel.getInstance(this);
            newPassword = model.encryptPassword(password);
            Bundle args = new Bundle();
            args.putString("oldPassword", model.encryptPassword(oldPassword));
            args.putString("newPassword", newPassword);
            cancelled = false;
            loading = new LoadingDialog(this);
            loading.showLoading();
            new ModifyPasswordPresenter(this, resultHandler).sendWithArgs(args);
        }
    }

    void hideLoading() {
        if (loading != null) {
            loading.dismissLoading();
            loading = null;
        }
    }

    /** After a refused change the fields are emptied for another try. */
    void resetFields() {
        oldEdit.setText("");
        newEdit.setText("");
        repeatEdit.setText("");
        oldEdit.requestFocus();
    }
}
