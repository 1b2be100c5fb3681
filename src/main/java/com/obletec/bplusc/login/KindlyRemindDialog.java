/*
 * Decides after login whether to show a reminder screen, and otherwise posts the caller's message
 * code to the caller's handler. showKindlyRemind records the code and handler in static fields,
 * checks the login state, the saved account against the decoded user id and the payment binding,
 * and either posts the code at once or starts this activity as a new task. The activity reads the
 * same static fields and posts the stored code from onActivityResult or on the back key. Every
 * call overwrites messageWhat; only calls that pass the login check overwrite resultHandler.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 温馨提醒对话框
 *
 */
public class KindlyRemindDialog extends CMActivity {

    private Button bindButton, cancelButton;

    private LinearLayout contentView;

    private LinearLayout.LayoutParams contentParams;

    private TextView titleView;

    private TextView messageView;

    private LayoutInflater inflater;

    /**
     * Can still hold a handler from an earlier call, since it is assigned only inside the login
     * check.
     */
    static Handler resultHandler;

    static int instanceCount = 0;

    //标识, 发送给handler的消息
    static int messageWhat;

    /**
     * 根据登录状态和账号状态决定是否弹出温馨提醒，否则通过handler发送消息
     * @param context
     * @param handler
     *            接收结果消息
     * @param what
     *            发送的消息
     */
    public static void showKindlyRemind(Context context, Handler handler, int what) {
        // Stored before any check, so the activity replies with the code of the most recent call.
        messageWhat = what;
        // Login type 1 or an invalid session skip all other checks and post the code to the given
        // handler.
        if (LoginModel.getInstance(context).getLoginType() != 1
                && LoginModel.isSessionValid() && context != null) {
            resultHandler = handler;
            ReaderPreferences.load(context);
            String userType = LoginModel.getInstance(context)
                    .getUserType();
            String sessionToken = LoginModel.getInstance(context).getSessionToken();
            String savedAccountNumber = ReaderPreferences.getEptAccountNumber();

            // 当前登陆账号
            String userId = "";
            // userId stays empty when no encoded id exists, so any non-empty saved account number
            // then counts as a mismatch.
            try {
                if (LoginModel.getEncodedUserId() != null) {
                    userId = URLDecoder.decode(LoginModel.getEncodedUserId(), "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // If the saved account matches the user id and a BindPaymentNumber instance exists, no
            // reminder is needed and the stored code goes to resultHandler.
            if (savedAccountNumber != null && !savedAccountNumber.equals(userId)
                    || null == BindPaymentNumber.getInstance()) {
                // Since && binds tighter than ||, the code is posted directly when the session
                // token is non-empty, the user type is "0", or the reminder flag is set; for
                // example an empty token, type "1" and flag false start the activity.
                if (((sessionToken != null) && (!"".equals(sessionToken)))
                        || ((userType != null) && (!"".equals(userType))
                                && ("0".equals(userType)) || ReaderPreferences.isKindlyRemind())) {
                    if (handler != null) {
                        handler.sendEmptyMessage(what);
                    }
                } else {
                    // The activity is started as a new task because the context need not be an
                    // activity, and Android requires that flag when starting from a non-activity
                    // context.
                    Intent intent = new Intent(context, KindlyRemindDialog.class);

                    // 初始化intent && 添加FLAG && 启动activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if (resultHandler != null) {
                resultHandler.sendEmptyMessage(messageWhat);
            }
        } else if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void initLayout() {

        inflater = LayoutInflater.from(this);
        contentParams = new LinearLayout.LayoutParams(getContentWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    private void initViews() {

        contentView = (LinearLayout) inflater.inflate(R.layout.kindly_remind_view, null);

        // 标题
        titleView = (TextView) contentView.findViewById(R.id.kindly_remind_title);
        titleView.setTextColor(ThemeResources.getColor(R.color.white));

        // 消息提示
        messageView = (TextView) contentView.findViewById(R.id.kindly_remind_msg);
        messageView.setTextColor(ThemeResources.getColor(R.color.white));

        // 绑定按钮
        bindButton = (Button) contentView.findViewById(R.id.kindly_remind_bind);
        bindButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
        bindButton.setTextColor(ThemeResources.getColor(R.color.white));

        // 取消按钮
        cancelButton = (Button) contentView.findViewById(R.id.kindly_remind_cancel);
        cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
        cancelButton.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));

        // 绑定按钮监听器
        bindButton.setOnClickListener(new KindlyRemindBindListener(this));

        // 取消监听器
        cancelButton.setOnClickListener(new KindlyRemindCancelListener(this));
    }

    /**
     *
     * Description： 得到dialog的宽
     * @return
     */
    private int getContentWidth() {
        int sideMargins = getResources().getDimensionPixelSize(R.dimen.alert_dialog_view_margin);
        // Example: a 1080 px screen with a 40 px margin gives 1080 - 2 * 40 = 1000 px.
        return getScreenWidth() - 2 * sideMargins;
    }

    /**
     *
     * Description： 得到全屏幕宽
     * @return int
     */
    private int getScreenWidth() {
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its codes, ends the reminder: the stored code is posted and the
        // screen finishes.
        if (resultHandler != null) {
            resultHandler.sendEmptyMessage(messageWhat);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, as Android requires for requestFeature.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        initLayout();
        initViews();

        setContentView(contentView, contentParams);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the reminder flag, so the next showKindlyRemind posts directly through the
        // isKindlyRemind check; the stored code is posted before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ReaderPreferences.load(this);
            ReaderPreferences.setKindlyRemind(true);
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(messageWhat);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /** Same as {@link #showKindlyRemind(Context, Handler, int)}. */
    public static void showRemind(Context context, Handler handler, int what) {
        showKindlyRemind(context, handler, what);
    }
}
