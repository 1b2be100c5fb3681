/*
 * Runs the two-step registration screen: it either shows a phone-number step that asks the user to
 * text a number or goes straight to a form for user name, password and verification code. onCreate
 * builds the views, binds listeners, then calls showRegisterStep, which reads the operator type
 * from PhoneStateManager to pick the step. The form step fetches a verification code through
 * VerificationsPresenter, and doRegister checks the inputs in a fixed order before handing an
 * encrypted password and URL-encoded user name to RegisterPresenter. Results come back through the
 * three Handler fields, and the visibility of phoneNumberLayout records which step is on screen,
 * for both the back button and the back key.
 */
package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.ChkAccountInUsePresenter;
import com.obletec.bplusc.presenter.RegisterPresenter;
import com.obletec.bplusc.presenter.VerificationsPresenter;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for the buttons and links and as touch listener for the three
 * input fields.
 */
public class WLanRegister extends CMActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Sent as the "type" argument of every verification-code request made by
     * requestVerificationCode.
     */
    private static final String typeCode = "5";
    
    String tag = "WLanRegister";

    /**
     * Operator type cached by bindListeners and read by the back button, the back key and the
     * resend button; showRegisterStep reads its own fresh copy instead.
     */
    private int accountType;

    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    private int alive = 0;

    Context context;

    /** 用户手机号 */
    String smsNumber;

    /** 用户名输入框 */
    EditText usernameEditText = null;

    /** 密码输入框 */
    EditText passwordEditText = null;

    /** 验证码输入框 */
    EditText verificationCodeEditText = null;

    /** 提示文本 */
    private TextView sendPresentationText = null;

    /** 错误信息 */
    TextView errorText = null;

    /** 密码要求 */
    private TextView passwordText = null;

    /** 阅读协议 */
    private TextView agreementText = null;

    /** 注册链接 */
    private TextView registerLinkText = null;

    /** 验证码错误信息 */
    TextView verificationCodeErrorText = null;

    /** 确定注册按钮 */
    Button registerButton = null;

    /** 发送密码按钮 */
    private Button sendPasswordButton = null;

    /** 圆圈 */
    private Dialog progressDialog = null;

    /** 返回按钮 */
    private Button backButton = null;

    /** 验证码 */
    ImageView verificationCodeImage = null;

    private CheckBox passwordCheckBox;

    private CheckBox agreementCheckBox;

    /**
     * Its visibility marks the current step: VISIBLE while the phone-number step shows, GONE once
     * showRegisterForm has switched to the form.
     */
    LinearLayout phoneNumberLayout;

    private LinearLayout notPhoneNumberLayout;

    private RelativeLayout usernameLayout;

    private RelativeLayout passwordLayout;

    private LinearLayout passwordVisibilityLayout;

    private RelativeLayout verificationCodeLayout;

    private LinearLayout usernameErrorLayout;

    /** URL编码的用户名 */
    public static String encodedUserName;

    /** 未加密的用户输入密码 */
    public static String rawPassword;

    /**
     * Passed to RegisterPresenter in doRegister; accountHandler goes to ChkAccountInUsePresenter
     * in checkAccountName and codeHandler to VerificationsPresenter in requestVerificationCode.
     */
    private Handler registerHandler = new RegisterResultHandler(this);

    private Handler accountHandler = new AccountResultHandler(this);

    private Handler codeHandler = new CodeResultHandler(this);

    /**
     * Set by onTouch when any of the three input fields is touched, and cleared by
     * dispatchKeyEvent on the next back-key release.
     */
    private boolean touchFlag;

    /**
     * Registered in onCreate for the skin-switch action and unregistered in onDestroy, so the two
     * must stay paired.
     */
    private BroadcastReceiver skinReceiver = new UnzipCompleteReceiver(this);

    /***********************************************************
     * 初始化布局
     ***********************************************************/

    private void initViews() {
        // INVISIBLE, so the bookshelf button keeps its space in the title bar.
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(getResources().getString(R.string.user_register));

        backButton = (Button) findViewById(R.id.secondary_title_back_button);
        sendPresentationText = (TextView) findViewById(R.id.register_sendpresentationtext);
        usernameEditText = (EditText) findViewById(R.id.username_edittext);
        usernameEditText.setPadding((int)getResources().getDimension(R.dimen.wlan_username_paddingLeft), 0, (int) getResources().getDimension(R.dimen.wlan_registerusername_paddingRight), 0);
        // Must run before bindListeners, because updateUIResource is what assigns passwordText,
        // passwordCheckBox, agreementCheckBox, sendPasswordButton, registerButton,
        // registerLinkText, verificationCodeImage and phoneNumberLayout; bindListeners would
        // dereference null fields otherwise.
        updateUIResource();
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        agreementText = (TextView) findViewById(R.id.agreement_text);
        verificationCodeErrorText = (TextView) findViewById(R.id.show_erification_code_error);
        errorText = (TextView) findViewById(R.id.register_username_error_text);
        notPhoneNumberLayout = (LinearLayout) findViewById(R.id.not_phonenumber);
        usernameLayout = (RelativeLayout) findViewById(R.id.register_username);
        passwordLayout = (RelativeLayout) findViewById(R.id.register_password_text);
        passwordVisibilityLayout = (LinearLayout) findViewById(R.id.register_password_visibility_Layout);
        verificationCodeLayout = (RelativeLayout) findViewById(R.id.register_register_verification_code_text);
        usernameErrorLayout = (LinearLayout) findViewById(R.id.register_username_error_Layout);
    }

    /***********************************************************
     * 设置监听
     ***********************************************************/

    private void bindListeners() {
        // Stored in the field so later clicks and key presses can tell which step the back action
        // returns to without asking PhoneStateManager again.
        accountType = PhoneStateManager.getInstance(this).getOperatorType(null);
        // 用户名焦点监听
        usernameEditText.setOnFocusChangeListener(new FocusChangeListener(this));
        agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckedListener(this));
        passwordCheckBox.setOnCheckedChangeListener(new PasswordCheckedListener(this));
        // The two password hint strings are joined by three spaces into one label.
        passwordText.setText(getString(R.string.wlan_login_password1) + "   " + getString(R.string.wlan_login_password2));
        usernameEditText.setOnTouchListener(this);
        passwordEditText.setOnTouchListener(this);
        passwordEditText.setPressed(false);
        verificationCodeEditText.setOnTouchListener(this);
        registerButton.setOnClickListener(this);
        // 再次发送密码监听
        sendPasswordButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        verificationCodeImage.setOnClickListener(this);
        // 注册链接监听
        registerLinkText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /***********************************************************
     * 显示注册第一步布局或者验证码注册布局
     ***********************************************************/

    private void showRegisterStep() {
        // A local copy that shadows the field, so this method always acts on the current operator
        // type even if the field was set earlier.
        int accountType = PhoneStateManager.getInstance(this).getOperatorType(null);
        String ctMobileFormatString = "";
        switch (accountType) {
        // Type 0 skips the phone-number step entirely: showRegisterForm requests a code and shows
        // the form at once.
        case 0:
            showRegisterForm();
            break;
        // Type 1 fills the mobile format string with smsNumber; for example a format containing
        // "%s" and an smsNumber of "10086" yields that text with "10086" in place of "%s".
        case 1:
            String mobileFormat = context.getString(R.string.register_mobile_sendpresentationtext);
            String mobileSmsContent = String.format(mobileFormat, smsNumber);
            sendPresentationText.setText(mobileSmsContent);
            break;
        // Types 2 and 3 share one format; any other value leaves sendPresentationText unchanged
        // but still falls into the phone-step layout below.
        case 2:
        case 3:
            ctMobileFormatString = context.getString(R.string.register_unicon_ctmobile_sendpresentationtext);
            String ctMobileSmsContent = String.format(ctMobileFormatString, smsNumber);
            sendPresentationText.setText(ctMobileSmsContent);
            break;
        default:
            break;
        }

        // 根据用户登陆方式来显示布局内容
        if (accountType != 0) {
            // Every non-zero type, including unknown ones, shows the phone-number step and hides
            // each form section, undoing what showRegisterForm made visible.
            phoneNumberLayout.setVisibility(View.VISIBLE);
            notPhoneNumberLayout.setVisibility(View.VISIBLE);
            usernameLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            passwordVisibilityLayout.setVisibility(View.GONE);
            verificationCodeLayout.setVisibility(View.GONE);
            usernameErrorLayout.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            // The phone step paints the code image with a plain color; showRegisterForm puts the
            // refresh drawable back.
            verificationCodeImage.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
        }
    }

    /***********************************************************
     * Button监听
     * 
     * @param view
     *            被监听控件
     ***********************************************************/

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed here fall through to default and do nothing.
        switch (view.getId()) {
        // 注册第一步，返回
        case R.id.secondary_title_back_button:
            // 检验软键盘是否被打开，如果打开，则关闭
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before leaving or switching step so it does not stay open
            // over the next screen.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            // Same decision as the back key in dispatchKeyEvent: from the form, types 1, 2 and 3
            // go back to the phone step, while type 0 (which never had a phone step) and the phone
            // step itself close the screen.
            if (phoneNumberLayout.getVisibility() == View.GONE) {
                if (1 == accountType) {
                    showRegisterStep();
                } else if (2 == accountType || 3 == accountType) {
                    showRegisterStep();
                } else {
                    finish();
                }
            } else {
            finish();
            }
            break;
        // 再次发送密码按钮监听
        case R.id.register_sendpwdbutton:
            // Type 1 opens the SMS composer at once; every other type first shows the charge
            // notice dialog, whose buttons decide what happens next.
            if (1 == accountType) {
                sendSmsTo(smsNumber);
            } else {
                showSmsChargeDialog();
            }
            break;

        // 注册链接监听
        case R.id.not_phonenumber_register_link:
            /** 显示第二步 */
            showRegisterForm();
            break;
        // 验证码监听
        case R.id.verification_code_imageview:
            // The loading dialog is shown before the request so the user sees progress while a new
            // code image is fetched.
            showRegisteringDialog();
            /** 获取验证码 */
            requestVerificationCode();
            break;
        // 进入阅读协议页面
        case R.id.agreement_text:
            // Opens the agreement screen on top of this one; this activity stays alive underneath.
            Intent intent = new Intent(this, RegisterAgreePage.class);
            startActivity(intent);
            break;
        case R.id.immediately_register:
            doRegister();
            break;
        default:
            break;
        }
    }

    /***********************************************************
     * 检测用户名是否被别的用户使用
     * 
     * @param accountName 用户名
     ***********************************************************/
    final void checkAccountName(String accountName) {
        // Checks run in order and stop at the first failure: empty name, then format rules, then
        // network; only a name passing all three reaches ChkAccountInUsePresenter.
        if (accountName == null || "".equals(accountName)) {
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.register_name_null);
            usernameEditText.setFocusable(true);
            // 判断字符串是否合法，错误情况下提示错误信息
        } else if (!validateUsername(accountName)) {
            // validateUsername has already written the specific message to errorText, so only
            // focus is handled here.
            usernameEditText.setFocusable(true);
            // 网络不可用，提示错误
        } else if (!NetworkManager.getInstance(WLanRegister.this).isNetworkAvailable()) {
            Toast.makeText(WLanRegister.this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            // 检测用户名是否被别的用户占用，占用则显示错误信息
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("accountName", accountName);
            // The result is delivered to accountHandler, not returned from this method.
            new ChkAccountInUsePresenter(this, accountHandler).sendWithArgs(bundle);
        }
    }

    /**
     * Returns true only if every rule passes, and on the first failing rule writes its message to
     * errorText in red; for example "abcd" fails the length rule, "123456" the all-digits rule,
     * and "user name" the character rule because of the space, while "user_01" passes.
     */
    private boolean validateUsername(String userName) {
        boolean valid = false;
        // 匹配用户名长度
        if (userName.length() < 5) {
            // Fewer than 5 characters is rejected before the pattern rules, so the empty string
            // never reaches the digit pattern, which would match it.
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.register_username_counterror);
            // 匹配用户名不能为纯数字
        } else if (Pattern.compile("[0-9]*").matcher(userName).matches()) {
            // Name made only of digits, matched against the whole string because matches() is
            // used.
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.register_username_numbererror);
            // 只能包含中文字符、字母、数字、下划线、点号及@
        } else if (!Pattern.compile("[\\u4E00-\\u9FA5\\w._@]*").matcher(userName).matches()) {
            // Allowed characters are CJK ideographs in U+4E00 to U+9FA5, \w (ASCII letters,
            // digits, underscore), dot and @; any other character anywhere rejects the name.
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.register_username_text_hint);
        } else {
            valid = true;
        }
        return valid;
    }

    /***********************************************************
     * 启动短信发送功能
     * 
     * @param smsNumber 需要发送到的号码
     ***********************************************************/
    final void sendSmsTo(String smsNumber) {
        // Uses the smsto: scheme with ACTION_SENDTO so the system SMS app opens addressed to the
        // number, leaving the user to send the message.
        Uri smsToUri = Uri.parse("smsto:" + smsNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        startActivity(intent);
    }

    /***********************************************************
     * 显示填写用户信息的注册界面
     ***********************************************************/

    private void showRegisterForm() {
        /** 获取验证码 */
        requestVerificationCode();
        // Requests a fresh code first, then shows the form sections and hides the phone-step
        // sections, the reverse of showRegisterStep.
        phoneNumberLayout.setVisibility(View.GONE);
        notPhoneNumberLayout.setVisibility(View.GONE);
        usernameLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        passwordVisibilityLayout.setVisibility(View.VISIBLE);
        verificationCodeLayout.setVisibility(View.VISIBLE);
        usernameErrorLayout.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.VISIBLE);
        usernameEditText.setText("");
        usernameEditText.setFocusable(true);
        passwordEditText.setText("");
        verificationCodeEditText.setText("");
        // The color is set red even while the text is cleared, so later messages written without
        // setting color still show red.
        errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
        errorText.setText("");
        // Restores the refresh drawable that the phone step replaced with a plain background
        // color.
        verificationCodeImage.setBackgroundResource(R.drawable.verification_code_refresh);

    }

    /**
     * Validates in this order and stops at the first failure, showing its message: empty name,
     * name rules, empty code, empty password, password under 4 characters, no network; only then
     * does it send the request.
     */
    final void doRegister() {
        // All three inputs are trimmed, so "  ab12  " counts as the 4-character password "ab12"
        // and passes the length check.
        String userName = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String verifyCode = verificationCodeEditText.getText().toString().trim();
        // 用户名不能为空
        if (userName == null || "".equalsIgnoreCase(userName)) {
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.register_name_null);
            usernameEditText.setFocusable(true);
        } else if (!validateUsername(userName)) {
            // 用户名不合法
            usernameEditText.setFocusable(true);
        } // 验证码不能为空
        else if (verifyCode == null || "".equalsIgnoreCase(verifyCode)) {
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.server_response_7110);
            verificationCodeEditText.setFocusable(true);
            // 密码不能为空
        } else if (password == null || "".equalsIgnoreCase(password)) {
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.wlan_error_message_empty_password);
            passwordEditText.setFocusable(true);
        } // 密码少于四个字符
        else if (password.length() < 4) {
            // For example a password of "abc" has length 3 and stops here.
            errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
            errorText.setText(R.string.wlan_error_message_password_length_less_than_four);
            passwordEditText.setFocusable(true);
            // 判断是否有网络
        } else if (!NetworkManager.getInstance(WLanRegister.this).isNetworkAvailable()) {
            // The network check comes last, so input errors are reported even when offline.
            Toast.makeText(WLanRegister.this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            // 注册
        } else {
            // 显示注册进度框
            showRegisteringDialog();
            // UTF-8 must be supported on every Java platform, so the catch is not reached in
            // practice; encoding turns "a@b" into "a%40b" and each CJK character into its
            // percent-escaped UTF-8 bytes.
            try {
                encodedUserName = URLEncoder.encode(userName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 记录未加密的密码
            rawPassword = password;
            // 加密后的密码
            String encryptedPassword = LoginModel.getInstance(this).encryptPassword(rawPassword);
            // 参数集合
            Bundle bundle = new Bundle();
            // Only the encrypted password and the code go in the bundle; the encoded user name
            // travels in the request headers below.
            bundle.putBoolean("includeResponse", true);
            bundle.putString("password", encryptedPassword);
            bundle.putString("verifyCode", verifyCode);
            HashMap<String, String> headerMap = new HashMap<String, String>();
            // The header value is the URL-encoded user name, so the header contains only ASCII
            // characters.
            headerMap.put("x-obletec-msisdn", encodedUserName);
            bundle.putSerializable("headers", headerMap);
            // The outcome arrives on registerHandler; the loading dialog shown above stays up
            // until dismissDialog is called.
            new RegisterPresenter(this, registerHandler).sendWithArgs(bundle);
        }
    }

    /***********************************************************
     * 获取验证码
     ***********************************************************/

    final void requestVerificationCode() {
        // Hides any earlier code error before a new code is requested.
        verificationCodeErrorText.setVisibility(View.GONE);
        // 参数集合
        Bundle bundle = new Bundle();
        // The account name is sent empty because the code is requested before the user has entered
        // one.
        bundle.putString("type", typeCode);
        bundle.putString("accountName", "");
        new VerificationsPresenter(this, codeHandler).sendWithArgs(bundle);
    }

    /***********************************************************
     * 正在注册时显示圈圈
     ***********************************************************/
    private void showRegisteringDialog() {
        // Replaces progressDialog with the new dialog; dismissDialog only closes whichever dialog
        // this field refers to last.
        progressDialog = LoadingDialog.showLoading(this, "", getString(R.string.wlan_registering), true, false, false);
    }

    /***********************************************************
     * 隐藏注册时显示的圆圈
     ***********************************************************/
    final void dismissDialog() {
        // Null check and reset make repeated calls harmless, even when no dialog was ever shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 点击“再次发送密码”时的短信资费提示框
     */
    private void showSmsChargeDialog() {
        // Built anew on each tap, so every resend shows a fresh dialog.
        final ReaderDialog smsChargeDialog = new ReaderDialog(this, 0, 2);
        smsChargeDialog.setTitle(R.string.sms_charge_title);
        smsChargeDialog.setMessage(R.string.sms_charge_message_for_regist_and_retrievePwd);
        // Both button listeners receive the dialog itself as well as this activity.
        smsChargeDialog.setPositiveButton(R.string.sms_charge_confirm, new ItemLongClickListener(this, smsChargeDialog));
        smsChargeDialog.setNegativeButton(R.string.sms_charge_cancel, new PluginHandlerCallback(this, smsChargeDialog));
        smsChargeDialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays true for back-key events that this method handles itself, so the back-key
        // press-down never reaches the superclass.
        boolean handled = true;

        // Only the back key is intercepted; every other key goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Acting only on key release means one press triggers one step change or close.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // After an input field was touched, the first back release is passed on so the
                // system can close the soft keyboard instead of leaving the screen.
                if (touchFlag) {
                    // 解决EditText没获取焦点，按返回键关闭IME
                    touchFlag = false;
                    // The flag is cleared first, so the next back release navigates normally.
                    handled = super.dispatchKeyEvent(event);
                } else {
                    // Mirrors the back button in onClick: the form returns to the phone step for
                    // types 1 to 3, otherwise the screen closes.
                    if (phoneNumberLayout.getVisibility() == View.GONE) {
                        if (1 == accountType) {
                            showRegisterStep();
                        } else if (2 == accountType || 3 == accountType) {
                            showRegisterStep();
                        } else {
                            finish();
                        }
                    } else {
                finish();
                    }
                
                }
            }
        } else {
            // Only non-back keys arrive here, so their result comes from the superclass.
            handled = super.dispatchKeyEvent(event);
            }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate and setContentView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.wlan_register);
        // Set before showRegisterStep, which formats its text through context.getString.
        context = this;
        startTrackOnEvent("rate_reg_callReg", "");
        // 获取传进来的数据
        smsNumber = getIntent().getStringExtra("smsNum");
        // 标记界面已经运行
        alive = 1;
        // 分配资源与绑定监听
        initViews();
        // smsNumber is read from the intent above before this, since showRegisterStep formats it
        // into the prompt.
        bindListeners();
        showRegisterStep();

        // Registered last, after the views exist; the matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        WLanRegister.this.registerReceiver(skinReceiver, filter);
    }

    // 清除运行标记
    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the receiver never outlives the activity.
        unregisterReceiver(skinReceiver);
        super.onDestroy();
        alive = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /***********************************************************
     * 点击EditText时touchFlag置true
     * 
     * @param v
     *            被点击的控件
     * @param event
     *            触屏事件
     ***********************************************************/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the field still gets the touch and takes focus as usual; the touch is
        // only recorded.
        touchFlag = true;
        return false;
    }

    @Override
    public void updateUIResource() {
        // Looks up every themed view again and reassigns the fields, so rerunning it reapplies
        // current ThemeResources colors and drawables.
        TextView notPhoneRegister = (TextView) findViewById(R.id.not_phonenumber_register);
        notPhoneRegister.setTextColor(ThemeResources.getColor(R.color.gray_text));
        sendPresentationText = (TextView) findViewById(R.id.register_sendpresentationtext);
        sendPresentationText.setTextColor(ThemeResources.getColor(R.color.gray_text));
        sendPasswordButton = (Button) findViewById(R.id.register_sendpwdbutton);
        sendPasswordButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        sendPasswordButton.setTextColor(ThemeResources.getColor(R.color.white));
        phoneNumberLayout = (LinearLayout) findViewById(R.id.phone_number_register);
        phoneNumberLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
        registerLinkText = (TextView) findViewById(R.id.not_phonenumber_register_link);
        registerLinkText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.text_link_background));
        registerLinkText.setTextColor(ThemeResources.getColor(R.color.Unite_Link_Text));
        TextView usernameTextView = (TextView) findViewById(R.id.username_text);
        usernameTextView.setTextColor(ThemeResources.getColor(R.color.gray));
        TextView userNameHint = (TextView) findViewById(R.id.user_name_hint);
        userNameHint.setTextColor(ThemeResources.getColor(R.color.gray_text));
        TextView passwordHint = (TextView) findViewById(R.id.password_hint);
        passwordHint.setTextColor(ThemeResources.getColor(R.color.gray));
        TextView showPassword = (TextView) findViewById(R.id.show_password);
        showPassword.setTextColor(ThemeResources.getColor(R.color.gray_text));
        TextView verificationcodeTextView = (TextView) findViewById(R.id.verification_code_text);
        verificationcodeTextView.setTextColor(ThemeResources.getColor(R.color.gray));
        TextView verificationHint = (TextView) findViewById(R.id.verification_hint);
        verificationHint.setTextColor(ThemeResources.getColor(R.color.gray_text));
        TextView agreementTextView = (TextView) findViewById(R.id.agreement_text);
        agreementTextView.setTextColor(ThemeResources.getColor(R.color.Unite_Link_Text));
        agreementTextView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.text_link_background));
        usernameEditText = (EditText) findViewById(R.id.username_edittext);
        usernameEditText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_pressed));
        // Sets both side paddings of the user-name field to the shared login padding, replacing
        // the padding initViews set just before calling this method.
        usernameEditText.setPadding((int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0, (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
        passwordText = (TextView) findViewById(R.id.password_text);
        passwordText.setTextColor(ThemeResources.getColor(R.color.gray));
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        passwordEditText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_pressed));
        passwordEditText.setPadding((int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0, (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
        passwordCheckBox = (CheckBox) findViewById(R.id.password_checkbox);
        passwordCheckBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.checkbox_style));
        verificationCodeEditText = (EditText) findViewById(R.id.register_verification_code_edittext);
        verificationCodeEditText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_pressed));
        verificationCodeEditText.setPadding((int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0, (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
        // Found as a MaskingImageView but stored in an ImageView field, so only ImageView methods
        // are used on it elsewhere.
        verificationCodeImage = (MaskingImageView) findViewById(R.id.verification_code_imageview);
        verificationCodeImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.verification_code_refresh));
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
        agreementCheckBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.checkbox_style));
        registerButton = (Button) findViewById(R.id.immediately_register);
        registerButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
        // Padding is cleared after the background is set, because a background drawable can bring
        // its own padding.
        registerButton.setPadding(0, 0, 0, 0);
        registerButton.setTextColor(ThemeResources.getColor(R.color.white));

    }

}
