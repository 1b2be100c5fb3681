/*
 * Second step of password retrieval: shows the security question received in the "question" extra,
 * requires a non-empty answer and sends it with ValidateSecurityQuestionPresenter. handleResponse
 * closes the progress dialog and, on code "0", opens SetPassword with the same answer; other codes
 * show server text or mapped messages, and any response data is released. onCreate finishes an
 * earlier instance and registers a receiver, built with this activity, for theme broadcasts.
 */
package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.ValidateSecurityQuestionPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.util.ArrayList;

public class PasswordSecurityQuestionValidate extends CMActivity {

    private static PasswordSecurityQuestionValidate instance = null;
    
    /** 进度条弹出框 */
    private Dialog progressDialog = null;
    
    /** 状态值 */
    private int state = 0;
    
    private TextView questionView = null;
    
    private EditText answerEdit = null;
    
    private Button confirmButton = null;
    
    /**
     * Replaced by initData with the "question" extra before the view shows it.
     */
    private String question = "";
    
    /**
     * Kept as a field so the success path of handleResponse passes on the exact answer that was
     * sent.
     */
    private String answer = "";
    
    private Handler handler = new ValidateHandler(this);
    
    private BroadcastReceiver receiver = new ValidateReceiver(this);
    
    public static PasswordSecurityQuestionValidate getInstance() {
        return instance;
    }

    
    private String getQuestionDesc(ResponseData data)
    {
        String desc = "";
        
        if (data != null)
        {
            ArrayList<ResponseItem> descs = data.getItems("Response.ValidateMySecurityQuestionRsp.desc");
            ResponseItem item = null;
            
            // Takes the first "desc" item; with null data or no item list the result is "".
            if (descs != null && (item = descs.get(0)) != null)
            {
                desc = item.getValue();
            }   
        }
        
        return desc;
    }
    
    private void initData()
    {
        AppLogger.info("PasswordSecurityQuestionValidate", "initData");
        
        instance = this;
        state = 1;
        
        // The launching intent must carry extras, as NonMobileUserRetrievePassword's success path
        // does; getExtras returns null when there are none.
        Bundle bundle = getIntent().getExtras();
        question = bundle.getString("question");
    }
    
    private void initView()
    {
        AppLogger.info("PasswordSecurityQuestionValidate", "initView");
        
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);

        mTitleTextView.setText(this.getResources().getString(R.string.text_input_question_answer));
        
        questionView = (TextView) findViewById(R.id.code_question_content);
        // updateUIResource is what assigns answerEdit and confirmButton, so it must run before the
        // listener is attached below.
        updateUIResource();
        
        questionView.setText(question);
        
        confirmButton.setOnClickListener(new PasswordValidateClickListener(this));
    }
    
    /**
     * 显示进度条弹出框
     */
    private void showProgress() {
        progressDialog = LoadingDialog.showLoading(this, "", getString(R.string.wlan_password_resetting) + "", true, false, false);
    }
    
    /**
     * 隐藏进度条弹出框
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    final void submitAnswer()
    {
        // Trimmed before the check and the send, so " abc " is sent as "abc".
        answer = answerEdit.getText().toString().trim();
        
        // An empty answer only shows a hint and moves focus back to the field; no progress dialog
        // is shown and no request is sent.
        if(StringUtils.isEmpty(answer))
        {
            Toast.makeText(PasswordSecurityQuestionValidate.this, getString(R.string.input_key),Toast.LENGTH_LONG).show();
            answerEdit.setFocusable(true);
            answerEdit.requestFocus();
        }
        else
        {
            showProgress();
            
            Bundle extras = new Bundle();
            extras.putString("answer", answer);
            ValidateSecurityQuestionPresenter request = new ValidateSecurityQuestionPresenter(this, handler);
            request.sendWithArgs(extras);
        }
    }
    
    public boolean handleResponse(String errorCode, ResponseData data) 
    {
        try 
        {
            // Dismissed before any branch, so the spinner closes whichever code arrives.
            dismissProgress();

            if ((errorCode != null) && errorCode.equalsIgnoreCase("7071"))
            {
                if (!SessionErrorDialog.dismissStaleDialogs(this)) 
                {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(this);
                    sessionErrorDialog.handleSessionError(true, errorCode, new ValidateResponseCallback(this));
                }
                
                return true;
            }

            // 网络错误
            if (errorCode == null || errorCode.equalsIgnoreCase("-1")) 
            {
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();

                return false;
            }
            
            if (errorCode.equals("-2")) 
            {
                Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT).show();
                return true;
            }

            if (errorCode.equals("0")) 
            {
                Intent intent = new Intent(this, SetPassword.class);
                
                // Forwards the answer stored by submitAnswer under the "answer" extra.
                intent.putExtra("answer", answer);
                startActivity(intent);
                return true;
            }
            
            // Both codes show the server-supplied "desc" text, read here before finally releases
            // data.
            if (errorCode.equals("7116") || errorCode.equals("7117")) 
            {
                Toast.makeText(this, getQuestionDesc(data), Toast.LENGTH_LONG).show();
                return true;
            }
            
            if (errorCode.equals("7121")) 
            {
                Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_LONG).show();
                return true;
            }
        } 
        catch (Resources.NotFoundException e) 
        {
            e.printStackTrace();
            return false;
        } 
        finally 
        {
            if (data != null) 
            {
                data.release();
            }
        }
        // Unlisted codes fall through to true after data is released; only network errors and
        // missing resources return false.
        return true;
    }
    
    @Override public void onCreate(Bundle savedInstanceState)
    {
        AppLogger.info("PasswordSecurityQuestionValidate", "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_key);

        // An older screen is finished before initData replaces the static field, so at most one
        // validate screen stays referenced.
        if (instance != null && instance != this) {
            instance.finish();
            instance = null;
        }
        
        initData();
        
        initView();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        // Relies on initData having set instance to this activity.
        instance.registerReceiver(receiver, intentFilter);
    }
    
    @Override public void onDestroy() {
        AppLogger.info("PasswordSecurityQuestionValidate", "onDestroy");

        unregisterReceiver(receiver);
        
        // Cleared only if no newer screen has taken the field.
        if (instance == this) {
            instance = null;
        }
        state = 0;
        progressDialog = null;
        questionView = null;
        answerEdit = null;
        confirmButton = null;

        super.onDestroy();
    }
    
    @Override protected void onResume() {
        AppLogger.info("PasswordSecurityQuestionValidate", "onResume");
        super.onResume();
        
    }
    

    /**
     * Runs from initView and on each theme broadcast, reassigning questionView, answerEdit and
     * confirmButton from the layout every time.
     */
    @Override public void updateUIResource() {
        
        ((TextView) this.findViewById(R.id.code_question_title)).setTextColor(ThemeResources.getColor(R.color.gray));
        
        questionView = ((TextView) this.findViewById(R.id.code_question_content));
        
        questionView.setTextColor(ThemeResources.getColor(R.color.gray));
        
        ((TextView) this.findViewById(R.id.code_key_title)).setTextColor(ThemeResources.getColor(R.color.gray));

        answerEdit = (EditText) findViewById(R.id.answer_edittext);
        answerEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_pressed));
        answerEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));

        answerEdit.setPadding((int)getResources().getDimension(R.dimen.wlan_login_edittext_padding),
                0, (int)getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setTextColor(ThemeResources.getColor(R.color.white));
        
    }
    
}
