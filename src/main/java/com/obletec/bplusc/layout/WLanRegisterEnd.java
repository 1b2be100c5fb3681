/*
 * Shows the final registration screen with the security question and answer passed in the intent,
 * plus a button whose click goes to PresenterHandler. A static reference to the current instance
 * makes any earlier copy of this screen finish when a new one is created, so only one stays open.
 * onCreate reads the intent before building views because initViews writes both values into its
 * labels, and a skin-switch receiver is registered in onCreate and removed in onDestroy.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class WLanRegisterEnd extends CMActivity {

    /** 保存当前实例，防止出现打开多个WLanRegisterEnd界面 */
    private static WLanRegisterEnd currentInstance = null;

    /** 密码问题 */
    private TextView questionText = null;

    /** 答案 */
    private TextView answerText = null;

    /** 提交按钮 */
    private Button endButton;

    /** 问题 */
    private String question;

    /** 答案 */
    private String answer;

    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    private int resumedFlag = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver skinReceiver = new WLanRegisterEndSkinReceiver(this);

    /***********************************************************
     * 初始化组件和监听器
     ***********************************************************/

    private void initViews() {
        // INVISIBLE, so the button keeps its layout space.
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(getResources().getString(R.string.user_register_finish));
        questionText = (TextView) findViewById(R.id.security_question);
        answerText = (TextView) findViewById(R.id.security_answer);
        questionText.setText(getString(R.string.register_end_question) + question);
        answerText.setText(getString(R.string.register_end_answer) + answer);
        // 提交按钮
        endButton = (Button) findViewById(R.id.register_endbutton);
        endButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        endButton.setPadding(0, 0, 0, 0);
        // Re-finds the labels and button and applies theme colors; the question and answer texts
        // are written again after it.
        updateUIResource();
        // 显示密码问题
        questionText.setText(getString(R.string.register_end_question) + question);
        // 显示答案
        answerText.setText(getString(R.string.register_end_answer) + answer);
        // 提交点击事件
        endButton.setOnClickListener(new PresenterHandler(this));
    }

    /***********************************************************
     * 读取intent中的： question:密码问题 answer:密码答案
     ***********************************************************/

    private void readIntentExtras() {
        Intent intent = getIntent();
        question = intent.getStringExtra("question");
        // The answer is read from the extra named "answner", so a caller must use that exact key
        // or the answer shows as "null".
        answer = intent.getStringExtra("answner");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back release finishes the screen, and the event still goes on to the superclass, whose
        // result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 设置界面布局
        setContentView(R.layout.wlan_register_end);
        // Finishes an earlier instance of this screen so at most one stays open; the check against
        // this skips the case where the same object is already stored.
        if ((null != currentInstance) && (currentInstance != this)) {
            currentInstance.finish();
            currentInstance = null;
        }
        currentInstance = this;
        resumedFlag = 1;
        // 读取intent中的： question:密码问题 answer:密码答案
        readIntentExtras();
        // 设置组件和监听器
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        // currentInstance is this object at this point, so the receiver is registered on this
        // activity and removed by its own onDestroy.
        currentInstance.registerReceiver(skinReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(skinReceiver);
        super.onDestroy();
        resumedFlag = 0;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void updateUIResource() {
        TextView registerEnd = (TextView) findViewById(R.id.register_end);
        registerEnd.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        questionText = (TextView) findViewById(R.id.security_question);
        questionText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        answerText = (TextView) findViewById(R.id.security_answer);
        answerText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        endButton = (Button) findViewById(R.id.register_endbutton);
        endButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        endButton.setTextColor(ThemeResources.getColor(R.color.white));
    }
}
