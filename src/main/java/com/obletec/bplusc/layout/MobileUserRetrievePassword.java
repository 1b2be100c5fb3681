/*
 * Screen offering password retrieval by text message to the number passed in the "SMS_PHONENUM"
 * extra. onCreate keeps one live instance in the static field, runs initData then initView, and
 * registers a receiver that reapplies theme colors through updateUIResource. The send button and
 * the back-code link are wired to PasswordRetrieveClickListener and
 * NonMobileRetrieveClickListener, each given this activity. For login types 1 and 2 the back-code
 * link and its surrounding text are hidden.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class MobileUserRetrievePassword extends CMActivity {
    /**
     * Read from the launching intent and shown in the instructions; getStringExtra leaves it null
     * when the extra is absent.
     */
    String phoneNumber;

    /** 状态值 */
    private int state = 0;

    private Button sendButton = null;

    private TextView backCodeLink = null;

    /**
     * Set in initData and cleared in onDestroy only while it still refers to the destroyed
     * activity; getInstance exposes it to other classes.
     */
    static MobileUserRetrievePassword instance = null;

    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {

            // Any non-null intent triggers a refresh; its contents are not inspected.
            if (intent != null) {
                updateUIResource();
            }

        }
    };

    public static MobileUserRetrievePassword getInstance() {
        return instance;
    }
    
    final void sendSms(String number) {
        
        // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number, e.g.
        // 12345 gives smsto:12345; if no app handles it, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse("smsto:" +number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(intent);
    }

    private void initData() {
        AppLogger.info("MobileUserRetrievePassword", "initData");
        phoneNumber = getIntent().getStringExtra("SMS_PHONENUM");
        // initData must run before onCreate's receiver registration, which calls registerReceiver
        // through this static field.
        instance = this;
        state = 1;
    }

    private void initView() {
        AppLogger.info("MobileUserRetrievePassword", "initView");

        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        sendButton = (Button) findViewById(R.id.send_note_button);

        this.sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        mTitleTextView.setText(this.getResources().getString(R.string.reset_link_edittext));

        TextView detailsTextView = (TextView) this.findViewById(R.id.send_note_textView);
        // The text is send_note_1, the phone number, then send_note_2; a null number is appended
        // as the text "null".
        StringBuilder buf = new StringBuilder(200);
        buf.append(getResources().getString(R.string.send_note_1)).append(phoneNumber)
                .append(getResources().getString(R.string.send_note_2));
        detailsTextView.setText(buf);

        backCodeLink = (TextView) this.findViewById(R.id.note_back_code_link);

        // Login types 1 and 2 hide the back-code link, its question text and its divider line,
        // leaving only the text-message option.
        if (LoginModel.getInstance().getLoginType() == 2 ||
                LoginModel.getInstance().getLoginType() == 1) {
            backCodeLink.setVisibility(View.GONE);
            TextView backCodeQuestion = (TextView) findViewById(R.id.note_back_code_question_textview);
            backCodeQuestion.setVisibility(View.GONE);
            LinearLayout line = (LinearLayout) findViewById(R.id.note_back_code_block_line);
            line.setVisibility(View.GONE);
        }
        // Also re-finds sendButton and backCodeLink, so those fields are assigned again before the
        // listeners are attached below.
        updateUIResource();

        sendButton.setOnClickListener(new PasswordRetrieveClickListener(this));
        backCodeLink.setOnClickListener(new NonMobileRetrieveClickListener(this));
    }
    
    /** Operators that charge for the retrieval message: the charge is confirmed first. */
    final void handleOtherOperator() {
        showChargeDialog();
    }

    final void showChargeDialog() {
        // Both button listeners receive this activity and the dialog itself.
        ReaderDialog builder = new ReaderDialog(this, 0, 2);
        builder.setTitleText(R.string.sms_charge_title);
        builder.setMessageText(R.string.sms_charge_message_for_regist_and_retrievePwd);
        builder.setPositiveButton(R.string.sms_charge_confirm, new PasswordRetrieveConfirmListener(this, builder));
        builder.setNegativeButton(R.string.sms_charge_cancel, new PasswordRetrieveCancelListener(this, builder));
        builder.show();
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        AppLogger.info("MobileUserRetrievePassword", "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_back_code_block);

        // An older screen still alive is finished; this check must come before initData, which
        // overwrites the static field with this activity.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }

        // 初始化Data数据
        initData();
        // 初始化View
        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        instance.registerReceiver(skinReceiver, intentFilter);

    }

    @Override public void onDestroy() {
        AppLogger.info("MobileUserRetrievePassword", "onDestroy");

        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(skinReceiver);

        // A newer screen may already have replaced the static field in its onCreate, so it is
        // cleared only if it still points here.
        if (instance == this) {
            instance = null;
        }
        sendButton = null;
        backCodeLink = null;
        state = 0;

        super.onDestroy();
    }

    @Override protected void onResume() {
        AppLogger.info("MobileUserRetrievePassword", "onResume");
        super.onResume();
    }

    /**
     * Called from initView and on each theme broadcast; it looks up every view by id again, so
     * setContentView must have run first.
     */
    @Override public void updateUIResource() {
        ((TextView) this.findViewById(R.id.note_back_textView)).setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

        ((TextView) this.findViewById(R.id.sustain_mobile_user_textView)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Gray_Text));

        ((TextView) this.findViewById(R.id.send_note_textView)).setTextColor(ThemeResources.getColor(R.color.gray_dark_text));
        ((LinearLayout) this.findViewById(R.id.note_back_code_block_line)).setBackgroundColor(ThemeResources
                .getColor(R.color.note_back_code_link));

        ((TextView) this.findViewById(R.id.note_back_code_question_textview)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        sendButton = (Button) findViewById(R.id.send_note_button);
        sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        sendButton.setTextColor(ThemeResources.getColor(R.color.white));
        backCodeLink = (TextView) this.findViewById(R.id.note_back_code_link);
        backCodeLink.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.text_link_background));
        backCodeLink.setTextColor(ThemeResources.getColor(R.color.Unite_Link_Text));
    }

}
