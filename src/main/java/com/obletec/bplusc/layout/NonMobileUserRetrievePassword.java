/*
 * First step of retrieving a password by security question. initData saves the account id and raw
 * id held by LoginModel; requestReset checks the typed user name, switches LoginModel's
 * credentials to it and sends a security-question request with that id in a header. handleResponse
 * then opens PasswordSecurityQuestionValidate with the returned question or reports the error
 * code. Pressing back or calling cancelLogin writes the saved pair back into LoginModel. The
 * handler and the skin receiver are built with this activity.
 */
package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.MySecurityQuestionPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NonMobileUserRetrievePassword extends CMActivity 
{

    /**
     * Set in initData and cleared in onDestroy; getInstance exposes it to other classes.
     */
    private static NonMobileUserRetrievePassword instance = null;

    private EditText userNameEdit = null;

    /**
     * 确认按钮
     */
    private Button confirmButton = null;

    /**
     * 进度条弹出框
     */
    private Dialog progressDialog = null;

    /** 账号 */
    private String msisdn;

    /**
     * Raw user id saved alongside msisdn so both can be handed back to setCredentials when the
     * screen is left.
     */
    private String loginToken;

    /** 状态值 */
    private int state = 0;

    /**
     * Created with this activity during field initialization, before onCreate runs.
     */
    private Handler handler = new NonMobileRetrieveHandler(this);

    private BroadcastReceiver receiver = new NonMobileSkinReceiver(this);

    public static NonMobileUserRetrievePassword getInstance() 
    {
        return instance;
    }

    
    private String getSecurityQuestion(ResponseData data)
    {
        String desc = "";
        
        if (data != null)
        {
            ArrayList<ResponseItem> descs = data.getItems("Response.GetMySecurityQuestionRsp.question");
            ResponseItem item = null;
            
            // Takes the first "question" item's value; with null data or no item list the result
            // stays "", and that empty text is what the next screen shows.
            if (descs != null && (item = descs.get(0)) != null)
            {
                desc = item.getValue();
            }   
        }
        
        return desc;
    }
    
    private boolean validateUserName(String userName)
    {
        if (StringUtils.isEmpty(userName))
        {
            Toast.makeText(this, getString(R.string.input_user_name_hint), Toast.LENGTH_LONG).show();
            userNameEdit.setFocusable(true);
            userNameEdit.requestFocus();
            return false;
        }
        
        if (userName.length() < 5)
        {
            Toast.makeText(this, getString(R.string.register_username_counterror), Toast.LENGTH_LONG).show();
            userNameEdit.setFocusable(true);
            userNameEdit.requestFocus();
            return false;
        }
        
        // Accepts CJK ideographs from U+4E00 to U+9FA5, letters, digits, underscore, dot and @;
        // the * would allow zero length, but the checks above already require five characters.
        String pattern = "[\\u4E00-\\u9FA5\\w._@]*";
        Pattern p = Pattern.compile(pattern);
        
        Matcher m = p.matcher(userName);
        if (!m.matches())
        {
            Toast.makeText(NonMobileUserRetrievePassword.this, getString(R.string.register_username_text_hint), Toast.LENGTH_LONG).show();
            userNameEdit.setFocusable(true);
            userNameEdit.requestFocus();
            return false;
        }
        
        return true;
    }

    private void initView() 
    {
        AppLogger.info("NonMobileUserRetrievePassword", "initView");
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(this.getResources().getString(R.string.reset_link_edittext));

        userNameEdit = (EditText) findViewById(R.id.user_name_edittext);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        confirmButton.setPadding(0, 0, 0, 0);
        updateUIResource();

        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    private void initData() 
    {
        AppLogger.info("NonMobileUserRetrievePassword", "initData");

        instance = this;
        state = 1;
        // The id from getEncodedUserId is URL-decoded as UTF-8; a null id skips decoding, and a
        // decoding failure leaves the text as it was read.
        msisdn = LoginModel.getEncodedUserId();
        if (msisdn != null)
        {
            try
            {
                // setCredentials encodes the name again when it is given back
                msisdn = URLDecoder.decode(msisdn, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        loginToken = LoginModel.getRawUserId();
    }

    /**
     * 显示进度条弹出框
     */
    private void showProgress() 
    {
        progressDialog = LoadingDialog.showLoading(this, "", getString(R.string.wlan_password_resetting) 
                + "", true, false, false);
    }

    /**
     * 隐藏进度条弹出框
     */
    private void dismissProgress() 
    {
        if (progressDialog != null) 
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    public boolean handleResponse(String errorCode, ResponseData data) 
    {
        try 
        {
            // Dismissed before any branch, so the spinner closes whichever code arrives, including
            // the exception path.
            dismissProgress();

            // A null code skips this branch and is caught by the network-error check below, so it
            // never reaches the equals calls further down.
            if ((errorCode != null) && errorCode.equalsIgnoreCase("7071"))
            {
                // A new session-error dialog is built only when dismissStaleDialogs returns false;
                // NonMobileRetryCallback is given this activity.
                if (!SessionErrorDialog.dismissStaleDialogs(this)) 
                {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(this);
                    sessionErrorDialog.handleSessionError(true, errorCode, new NonMobileRetryCallback(this));
                }
                
                return true;
            }

            // 网络错误
            if (errorCode == null || errorCode.equalsIgnoreCase("-1")) 
            {
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();

                // Only this branch and the resource exception return false; every other code,
                // listed or not, returns true.
                return false;
            }
            
            if (errorCode.equals("-2")) 
            {
                Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_SHORT).show();
                return true;
            }

            if (errorCode.equals("0")) 
            {
                Intent validateIntent = new Intent(NonMobileUserRetrievePassword.this, 
                        PasswordSecurityQuestionValidate.class);
                // The question is read here, inside the try, before the finally block releases
                // data.
                String question = getSecurityQuestion(data);
                validateIntent.putExtra("question", question);
                startActivity(validateIntent);
                return true;
            }
            
            if (errorCode.equals("7155")) 
            {
                Toast.makeText(this, ErrorMessages.getMessage(errorCode), Toast.LENGTH_LONG).show();
                return true;
            }

            if (errorCode.equals("2006")) 
            {
                Toast.makeText(this, getResources().getString(R.string.server_response_2006), Toast.LENGTH_LONG).show();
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
            // Runs on every path, early returns included, so callers must not use data after this
            // method returns.
            if (data != null) 
            {
                data.release();
            }
        }
        // Codes not matched above, such as "9999", reach this line and count as handled.
        return true;
    }

    final void requestReset() 
    {
        String userName = userNameEdit.getText().toString().trim();

        if (!validateUserName(userName))
        {
            return;
        }
        
        showProgress();

        // Switches LoginModel to the typed name with no token, so the header below carries that
        // name in LoginModel's stored form; the back key or cancelLogin restores the saved pair.
        LoginModel.getInstance(this).setCredentials(userName, null);
        
        Bundle extras = new Bundle();
        HashMap<Object, Object> headers = new HashMap();
        headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
        extras.putSerializable("hesders", headers);
        
        // The presenter receives this activity and its handler, and the bundle holding the header
        // map is its request argument.
        MySecurityQuestionPresenter request = new MySecurityQuestionPresenter(this, handler);
        
        request.sendWithArgs(extras);
    }

    /**
     * 取消登陆，恢复原有的账号信息
     */
    public void cancelLogin() 
    {
        // Restores the pair saved in initData, undoing the switch made by requestReset.
        LoginModel.getInstance(this).setCredentials(msisdn, loginToken);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) 
    {
        // Matches both press and release of the back key, writing the same saved pair each time;
        // the event is still passed on, so back closes the screen as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
        {
            LoginModel.getInstance(this).setCredentials(msisdn, loginToken);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        AppLogger.info("NonMobileUserRetrievePassword", "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protect_back_code);

        // 初始化Data数据
        initData();

        // Writes the saved pair straight back right after reading it, before any view exists.
        LoginModel.getInstance(this).setCredentials(msisdn, loginToken);

        // 初始化View
        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        // instance was set by initData above, so this call depends on initData running first.
        instance.registerReceiver(receiver, intentFilter);
    }

    @Override public void onDestroy() 
    {
        AppLogger.info("NonMobileUserRetrievePassword", "onDestroy");
        unregisterReceiver(receiver);

        instance = null;

        userNameEdit = null;

        confirmButton = null;

        progressDialog = null;

        state = 0;

        super.onDestroy();
    }

    @Override protected void onResume() 
    {
        AppLogger.info("NonMobileUserRetrievePassword", "onResume");
        super.onResume();

    }

    /**
     * 更新UI资源
     */
    @Override public void updateUIResource() 
    {

        ((TextView) this.findViewById(R.id.protect_back_code_textView)).setTextColor(ThemeResources
                .getColor(R.color.gray_text));

        // Reassigns userNameEdit and confirmButton from the layout each time it runs, so the
        // fields always refer to the current views.
        userNameEdit = (EditText) findViewById(R.id.user_name_edittext);
        userNameEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_pressed));
        userNameEdit.setHintTextColor(ThemeResources.getColor(R.color.gray));

        // The same padding dimension is used on the left and right, with zero top and bottom; the
        // int cast truncates, so 12.7 becomes 12.
        userNameEdit.setPadding((int)getResources().getDimension(R.dimen.wlan_login_edittext_padding),
                0, (int)getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        confirmButton.setTextColor(ThemeResources.getColor(R.color.white));

    }
}
