/*
 * Singleton that runs login before a protected action. A caller hands it either an Intent to start
 * afterwards or a listener to notify, and it then runs auto-login, shows a loading fragment or
 * dialog, and reacts to outcomes posted back through its Handler helpers. loadingStatus is the
 * shared state: -1 means act immediately. 0 makes the outcome methods record a result instead of
 * acting. 1 to 4 hold a deferred proceed, upgrade, SMS upgrade or relogin, which
 * dispatchLoadingStatus later carries out. On success proceedAfterLogin starts the pending intent
 * or calls the listener and then shows a one-shot welcome toast.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.login.AuthResult;
import com.obletec.bplusc.login.LoadingDialogFragment;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DescriptionsPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.parser.DeviceIdParser;
import com.obletec.bplusc.presenter.ResponseParser;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalLoginUtil {
    
    /**
     * Shared LoginModel, fetched in init after LoginModel.init. It is used for auto-login, for
     * retries and for cancelling authentication.
     */
    LoginModel loginHelper;
    
    /**
     * Listener waiting on loginWithCallback. Every path in this class sets it to null right after
     * telling it of success or failure.
     */
    LoginResultListener resultListener;
    
    /**
     * Makes the welcome toast one-shot: showWelcomeToast clears it after showing, and init or
     * resetWelcomeToast set it again.
     */
    private boolean welcomeToastEnabled = true;
    
    /**
     * Intent to start once login finishes. When it is null, resultListener is used instead, and
     * its boolean extras steer proceedAfterLogin.
     */
    Intent pendingIntent;
    
    public CMActivity activity;
    
    /**
     * Receives auto-login and loginAgain results while the loading fragment is up, and parks them
     * in loadingResult and loadingResultArg.
     */
    Handler resultHandler = new LoginResultHandler(LocalLoginUtil.this);
    
    /**
     * Raw map from config key to value, replaced whole by onNewspaperConfig. Values are cast to
     * String when read.
     */
    private HashMap newspaperUrls = new HashMap();
    
    /**
     * Target of the config request in requestConfigKeys; release() sets it to null.
     */
    public Handler dataHandler = new DataMessageHandler(LocalLoginUtil.this);
    
    /**
     * Receives codes -1, 1, 200, 201 and 202 from the loading fragment and from the failure and
     * relogin dialogs.
     */
    Handler statusHandler = new LoginStatusHandler(LocalLoginUtil.this);
    
    /**
     * Receives outcomes straight from auto-login, as well as those replayed by statusHandler code
     * 200; release() sets it to null.
     */
    Handler remindHandler = new KindlyRemindHandler(LocalLoginUtil.this);
    
    /**
     * Handed to the reminder dialog, which reports the user's choice back through it.
     */
    Handler flowHandler = new LoginFlowHandler(LocalLoginUtil.this);
    
    /**
     * Plain loading dialog opened by handleLoginIntent. It is separate from loadingFragment, and
     * closeLoading closes both.
     */
    private LoadingDialog loadingDialog;
    
    /**
     * Outcome code parked by LoginResultHandler until statusHandler code 200 forwards it, after
     * which it is reset to -100.
     */
    int loadingResult;
    
    int loadingResultArg;
    
    int loadingStatus = -1;
    
    /**
     * Set when the server's device id differs from this device's. proceedAfterLogin consumes it to
     * show the offline-download prompt instead of starting the intent.
     */
    private boolean tokenChanged;
    
    private LoginCallback2 loginCallback = new LoginCallback(LocalLoginUtil.this);
    
    /**
     * The handlers also read this to tell whether the utility is still live.
     */
    static LocalLoginUtil instance;
    
    LoadingDialogFragment loadingFragment;
    
    private LocalLoginUtil(CMActivity context) {
        activity = context;
        init();
    }
    
    /**
     * Creates the singleton lazily. The context passed on later calls is ignored, so activity
     * stays the first caller's unless LoginCallback replaces a null one.
     */
    public static LocalLoginUtil getInstance(CMActivity context) {
        if (instance == null) {
            instance = new LocalLoginUtil(context);
        }
        return instance;
    }
    
    /**
     *
     * <p>Description: 显示登录失败的提示对话框</p>
     */
    private void showLoginFailDialog(Context context) {

        LayoutInflater li = LayoutInflater.from(context);
        View dnsDialogContent = li.inflate(R.layout.dns_dialog_content, null);
        TextView offlineText = (TextView) dnsDialogContent.findViewById(R.id.alert_offline_text);
        SpannableString offlineTextStr = new SpannableString(context.getString(R.string.login_fail_text1));
        offlineText.setText(offlineTextStr);
        offlineText.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView dnsText = (TextView) dnsDialogContent.findViewById(R.id.alert_dns_text);
        dnsText.setVisibility(View.VISIBLE);
        SpannableString textString = new SpannableString(context.getString(R.string.login_fail_text2));
        // The span sits in alert_dns_text, not alert_offline_text, so clicking it opens wireless
        // settings.
        DnsSettingsSpan clickStore = new DnsSettingsSpan(LocalLoginUtil.this,context);
        textString.setSpan(clickStore, 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 5,9为点击部分的开始和结束的位置
        dnsText.setText(textString);
        dnsText.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView offlineTitleText = (TextView) dnsDialogContent
                .findViewById(R.id.alert_offline_title_text);
        if (offlineText != null) {
            offlineText.setTextColor(ThemeResources.getThemeColor(R.color.white));
        }
        if (dnsText != null) {
            dnsText.setTextColor(ThemeResources.getThemeColor(R.color.white));
        }
        if (offlineTitleText != null) {
            offlineTitleText.setTextColor(ThemeResources.getThemeColor(R.color.white));
        }

        final ReaderDialog OFFLINE_DNS_DIALOG = new ReaderDialog(context, 0, 2);
        OFFLINE_DNS_DIALOG.setTitleResource(R.string.login_failed);
        OFFLINE_DNS_DIALOG.setContentBody(dnsDialogContent);
        OFFLINE_DNS_DIALOG.setPositiveButton(R.string.button_retry ,new RetryClickListener(LocalLoginUtil.this,OFFLINE_DNS_DIALOG));
        OFFLINE_DNS_DIALOG.setNegativeButton(R.string.button_cancel, new CancelLoginClickListener(LocalLoginUtil.this,OFFLINE_DNS_DIALOG));
        // Not cancelable, so the user must pick retry, which logs in again behind a new loading
        // fragment, or cancel, which reports the failure.
        OFFLINE_DNS_DIALOG.setCancelable(false);
        OFFLINE_DNS_DIALOG.show();

    }
    
    /**
     * 
     * <p>Description: 返回的设备标识与本机不一致时标记Token已变更</p>
     * 
     * @param result 请求返回码
     * @param data 返回数据
     */
    void checkTokenChanged(String result, String data) {
        // Login type 4 skips the device-id check entirely.
        if (LoginModel.getInstance(activity).getLoginType() == 4) {
            return;
        }
        // Only result "0" with data is examined. DataMessageHandler passes the result as arg1
        // turned into a string.
        if (!result.equals("0") || data == null) {
            return;
        }
        String localDeviceId = DeviceIdParser.parseDeviceId(activity, data);
        String realDeviceId = PhoneStateManager.getInstance(HttpStorageUtils.getContext()).getDeviceId();
        // A null parsed id leaves the flag unchanged. The flag is cleared only when
        // proceedAfterLogin consumes it, so one mismatch lasts until the next proceed.
        if (localDeviceId != null && !realDeviceId.equals(localDeviceId)) {
            tokenChanged = true;
        }
    }
    
    /**
     * Builds the connect-network dialog that cannot be cancelled. Its cancel listener aborts
     * authentication and resets loadingStatus.
     */
    private LoadingDialog createNetworkDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, false);
        dialog.setMessage(context.getString(R.string.alert_connect_netwrok));
        dialog.getDialog().setCancelable(false);
        dialog.setCancelListener(new LoadingCancelListener(LocalLoginUtil.this));
        return dialog;
    }
    
    /**
     * With no connection the failure dialog opens at once and no login is attempted. The intent
     * stays pending so the retry path can still start it.
     */
    private void handleLoginIntent(Context context, Intent intent) {
        pendingIntent = intent;
        if (!(NetworkManager.getInstance(activity).isConnected())) {
            showLoginFailDialog(context);
        } else {
            loadingDialog = createNetworkDialog(context);
            loadingDialog.show();
            loginNoCallback(intent);
        }
    }
    
    /**
     * Outside state 0 it closes loading and shows the failure dialog with the given code. In state
     * 0 it only sets the status back to -1 and shows nothing.
     */
    final void retryLogin(int resultMessage) {
        if (loadingStatus != 0) {
            closeLoading();
            LoginFailureDialogs.showLoginFailed(activity, resultMessage, statusHandler);
        } else {
            loadingStatus = -1;
        }
    }
    
    /**
     * 
     * <p>Description: 打开升级对话框</p>
     */
    private void startUpgradeDialog(int action) {
        // The action is both the upgrade type extra and the request code for
        // startActivityForResult. 1 is used for the plain upgrade and 2 for the SMS one.
        Intent intent = new Intent(activity, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, action);
        activity.startActivityForResult(intent, action);
    }
    
    /**
     * Runs once from the constructor. LoginModel must be initialized with the storage context
     * before getInstance is called.
     */
    private void init() {
        loadingStatus = -1;
        welcomeToastEnabled = true;
        // 初始化Model层接口对象
        LoginModel.init(HttpStorageUtils.getContext());
        loginHelper = LoginModel.getInstance(activity);
    }
    
    
    /**
     * 
     * <p>Description: 转到指定页面</p>
     */
    private void proceedAfterLogin() {
        // The status is reset first so that a later dispatch starts afresh.
        loadingStatus = -1;
        if (pendingIntent != null) {
            // needUserPermission runs the interactive login, and LoginCallback starts the intent
            // when that succeeds.
            if (pendingIntent.getBooleanExtra("needUserPermission", false)) {
                LoginHelper.startLogin(activity, loginCallback);
            } else if (!pendingIntent.getBooleanExtra("jump_upgrade", false)) {
                closeLoading();
                if (tokenChanged) {
                    showOfflineDownloadPrompt();
                    tokenChanged = false;
                } else {
                    CMActivity currentActivity = CMActivity.getCurrentActivity();
                    (currentActivity != null ? currentActivity : activity).startActivity(pendingIntent);
                    showWelcomeToast();
                }
            } else {
                // jump_upgrade only ends the SMS wakeup.
                SMS_wakeup.finishWakeup();
            }
        } else if (resultListener != null) {
            // Listener path: unregistered users still go through interactive login, after which
            // LoginCallback notifies the listener. With neither an intent nor a listener nothing
            // happens.
            if (!LoginModel.isRegisteredUser()) {
                LoginHelper.startLogin(activity, loginCallback);
            } else {
                resultListener.loginSuccess();
                resultListener = null;
                showWelcomeToast();
            }
        }
    }
    
    
    /**
     * Carries out the outcome that loadingStatus recorded. For example, if onUpgradeRequested ran
     * in state 0, the status is 2, and this dismisses the dialog and opens upgrade type 1.
     */
    private void dispatchLoadingStatus() {
        AppLogger.error("LocalLoginUtil","mLoadingStatus = " + loadingStatus);
        AppLogger.error("LocalLoginUtil","mmContext == null : " + (activity == null));

        switch (loadingStatus) {
            // Case 0 shows the loading fragment unless the plain dialog is already up, and sets
            // the status back to -1 without starting a login.
            case 0: {
                loadingStatus = -1;
                if (!isLoadingShowing()) {
                    showLoadingDialog();
                }
                break;
            }
            case 1: {
                dismissLoadingDialog();
                proceedAfterLogin();
                
            }
            break;
            case 4: {
                dismissLoadingDialog();
                LoginFailureDialogs.showRelogin(activity, statusHandler);
                break;
            }
            case 2: {
                dismissLoadingDialog();
                startUpgradeDialog(1);
                break;
            }
            case 3: {
                dismissLoadingDialog();
                startUpgradeDialog(2);
                break;
            }
            // When login is already ready it proceeds at once. If the plain dialog is up, results
            // go straight to remindHandler. Otherwise the fragment is shown and results go to
            // resultHandler, which parks them until statusHandler code 200 replays them.
            case -1: {
                if (LoginModel.isLoginReady()) {
                    proceedAfterLogin();
                    return;
                }
                if (isLoadingShowing()) {
                    loginHelper.autoLogin(activity,true,remindHandler);
                } else {
                    showLoadingDialog();
                    loginHelper.autoLogin(activity,true,resultHandler);
                }
                break;
            }
        }
    }
    
    /**
     * 
     * <p>Description: 请求配置信息接口</p>
     */
    final void requestConfigKeys() {
        // Replies arrive on dataHandler and are stored by onNewspaperConfig. The key names must
        // match those later passed to getCatalogId and getConfigValue.
        Bundle configData = new Bundle();
        DescriptionsPresenter getConfig = new DescriptionsPresenter(activity,dataHandler);
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("pub_foci_catalog_id");
        keys.add("pub_subscription_catalog_id");
        keys.add("pub_topic_catalog_id");
        keys.add("pub_picture_catalog_id");
        keys.add("pub_subscription_magazine_news_id");
        keys.add("pub_client_smstoken_switch");
        configData.putStringArrayList("keys", keys);
        getConfig.sendRequest(configData);
    }
    
    /**
     * After this the handlers' instance checks fail and they drop messages, and the next
     * getInstance builds a new object.
     */
    protected void release() {
        remindHandler = null;
        dataHandler = null;
        instance = null;
    }
    
    /**
     * In state 0 the proceed is recorded as status 1. Otherwise loading is closed, except for
     * intents marked isPushInf, and the login proceeds now.
     */
    final void onPendingLogin() {
        if (loadingStatus == 0) {
            loadingStatus = 1;
        } else {
            if (pendingIntent != null
                && !pendingIntent.getBooleanExtra("isPushInf", false)) {
                closeLoading();
            }
            proceedAfterLogin();
        }
    }
    
    /**
     * Same defer-or-act pattern as onPendingLogin: state 0 records 2, and any other state closes
     * loading and opens upgrade type 1.
     */
    final void onUpgradeRequested() {
        if (loadingStatus != 0) {
            closeLoading();
            startUpgradeDialog(1);
        } else {
            loadingStatus = 2;
        }
    }
    
    /**
     * SMS variant: state 0 records 3, otherwise upgrade type 2 opens.
     */
    final void onSmsUpgradeRequested() {
        if (loadingStatus != 0) {
            closeLoading();
            startUpgradeDialog(2);
        } else {
            loadingStatus = 3;
        }
    }
    
    /**
     * State 0 records 4. Otherwise the relogin dialog is shown, and its buttons report to
     * statusHandler.
     */
    final void onRelogin() {
        if (loadingStatus != 0) {
            closeLoading();
            LoginFailureDialogs.showRelogin(activity, statusHandler);
        } else {
            loadingStatus = 4;
        }
    }
    
    /**
     * Drops the pending intent and tells a waiting listener once. A caller that gave an intent
     * gets no callback.
     */
    final void onLoginFailed() {
        pendingIntent = null;
        if (resultListener != null) {
            resultListener.loginFailed();
            resultListener = null;
        }
    }
    
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Checks only the plain loading dialog, never loadingFragment.
     */
    private boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
    
    /**
     * 
     * <p>Description: 提示是否更新离线下载</p>
     */
    private void showOfflineDownloadPrompt() {
        // 显示提示信息
        final ReaderDialog alert = new ReaderDialog(CMActivity.getCurrentActivity(), 0, 2);
        // The prompt is built on the foreground activity. Confirm starts a bookshelf sync, and
        // cancel just closes the prompt.
        alert.setTitleResource(R.string.offline_download_title);
        alert.setMessageText(activity.getString(R.string.cloud_sys_prompt));
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.button_confirm, new ConfirmOfflineClickListener(LocalLoginUtil.this,alert));
        alert.setNegativeButton(R.string.button_cancel, new CancelClickListener2(LocalLoginUtil.this,alert));
        alert.show();
    }
    
    /**
     * Strips a fixed prefix from the stored value: 7 characters for the magazine news key and 5
     * for any other key. For example, "abcdefg123" under that key gives "123", and "abcde42" under
     * another key gives "42". A value that is too short is caught and yields "", and a missing key
     * also yields "".
     */
    public String getCatalogId(String type) {
        // 解析URL，获取分类ID
        if (newspaperUrls.get(type) != null) {
            String catalogId;
            try {
                if ("pub_subscription_magazine_news_id".equals(type)) {
                    catalogId = ((String) newspaperUrls.get(type)).substring(7);
                } else {
                    catalogId = ((String) newspaperUrls.get(type)).substring(5);
                }
            } catch (Exception pe) {
                pe.printStackTrace();
                catalogId = "";
            }
            return catalogId;
        }
        return "";
    }
    
    /** The value the server gave for a config key of requestConfigKeys, or null before it has. */
    public String getConfigValue(String key) {
        // Unlike getCatalogId, the value is returned whole, with no prefix removed.
        Object value = newspaperUrls.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public void clearPendingIntent() {
        pendingIntent = null;
    }
    
    /**
     * Listener mode: clearing the intent makes proceedAfterLogin take the listener branch, and any
     * deferred outcome in loadingStatus is honored.
     */
    public void loginWithCallback(LoginResultListener callback) {
        resultListener = callback;
        pendingIntent = null;
        dispatchLoadingStatus();
    }
    
    
    /**
     * Always restarts from status -1 and sends results straight to remindHandler without showing
     * loading. With no network it only ends the SMS wakeup.
     */
    public void loginWithIntent(Intent intent) {
        pendingIntent = intent;
        loadingStatus = -1;
        if (!(NetworkManager.getInstance(activity).isConnected())) {
            SMS_wakeup.finishWakeup();
        }else{
            loginHelper.autoLogin(activity,true,remindHandler);
        }
    }
    
    /**
     * The whole map is replaced, so keys missing from the new response disappear. The broadcast
     * goes out only when the parsed map has entries.
     */
    public void onNewspaperConfig(ResponseData rd) {
        // 解析并保存配置信息
        ResponseParser subParser = new ResponseParser();
        newspaperUrls = (HashMap) subParser.parse(rd);      
        // 广播通知报纸标签URL已可用
        if(newspaperUrls!= null && !newspaperUrls.isEmpty()) {
            String action = "NEWSPAPER_TAB_URL_AVAILABLEcom.beldetix.client";
            Intent intent = new Intent(action);
            activity.sendBroadcast(intent);
        }
    }
    
    
    /**
     * Intent mode through dispatchLoadingStatus, honoring any deferred outcome. handleLoginIntent
     * calls it after checking connectivity.
     */
    public void loginNoCallback(Intent intent) {
        pendingIntent = intent;
        resultListener = null;
        dispatchLoadingStatus();
    }
    
    
    /**
     * 
     * <p>Description: 重新显示登录欢迎提示</p>
     */
    public void resetWelcomeToast() {
        welcomeToastEnabled = true;
        showWelcomeToast();
    }
    
    /**
     * Builds the text as greeting, then name or visitor text, then success text, then ticket
     * balances. It shows at most one toast per enabling of the flag.
     */
    public void showWelcomeToast() {
        if (welcomeToastEnabled) {
            StringBuffer toastBuffer = new StringBuffer();               
            String toast_dear = activity.getString(R.string.toast_dear);
            String toast_login_sucess = activity.getString(R.string.toast_login_success);
            toastBuffer.append(toast_dear);
            if (LoginModel.isRegisteredUser()) {
                String loginName = AuthResult.getInstance().getLoginName();
                if (loginName != null) {
                    // Names starting with "8" are replaced by a nickname, taken from AuthResult
                    // for login type 5 and from preferences otherwise. If that nickname is empty,
                    // the URL-decoded user name is used. Other names are shown as they are.
                    if (loginName.startsWith("8")) {
                        String nickName;
                        if (LoginModel
                            .getInstance(activity).getLoginType() == 5) {
                            nickName = AuthResult.getInstance().getNickName();
                        } else {
                            
                            nickName = ReaderPreferences.getNickName();
                            
                        }
                        toastBuffer
                            .append(nickName == null || "".equals(nickName) ? URLDecoder
                                .decode(LoginModel.getEncodedUserName()) : nickName);
                    } else {
                        toastBuffer.append(loginName);
                    }
                }
                         
                toastBuffer.append(toast_login_sucess);
                String freeTicket = LoginModel.getInstance(activity).getFreeTicket();
                String purchaseTicket = LoginModel.getInstance(activity).getPurchaseTicket();
                // A balance equal to the string "0.00" is left out. For example, purchase "5.00"
                // with free "0.00" appends only the purchase part, while purchase "0.00" with free
                // "2.00" uses the second free-ticket wording alone.
                if (!"0.00".equals(purchaseTicket) || !"0.00".equals(freeTicket)) {
                    String toast_ticket_info = activity.getString(R.string.toast_ticket_info);
                    String ticket_units = activity.getString(R.string.toast_ticket_units);
                    toastBuffer.append(toast_ticket_info);
                    if (!"0.00".equals(purchaseTicket)) {
                        toastBuffer.append(activity.getString(R.string.toast_ticket_purchase));
                        toastBuffer.append(purchaseTicket);
                        toastBuffer.append(ticket_units);
                        if (!"0.00".equals(freeTicket)) {
                            toastBuffer.append(activity.getString(R.string.toast_ticket_free_1));
                            toastBuffer.append(freeTicket);
                            toastBuffer.append(ticket_units);
                        }
                    } else {
                        toastBuffer.append(activity.getString(R.string.toast_ticket_free_2));
                        toastBuffer.append(freeTicket);
                        toastBuffer.append(ticket_units);
                    }
                }
                    
            } else {
                String toast_visitor = activity.getString(R.string.toast_visitor);
                toastBuffer.append(toast_visitor);
                toastBuffer.append(toast_login_sucess);
            }
            Toast.makeText(activity, toastBuffer.toString(), Toast.LENGTH_LONG).show();
            welcomeToastEnabled = false;
        }
        
    }
    
    /**
     * 
     * <p>Description: 显示等待框</p>
     */
    public void showLoadingDialog() {
        // Attaches to the foreground activity when there is one. Any earlier fragment is reset
        // before the new one replaces it, so only the latest is tracked.
        CMActivity currentActivity = CMActivity.getCurrentActivity();
        if (currentActivity == null) {
            currentActivity = activity;
        }
        if(loadingFragment != null)
        {
            loadingFragment.reset();
        }
        loadingFragment = LoadingDialogFragment.newInstance(statusHandler);
        loadingFragment.setDismissed(false);
        FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager()
            .beginTransaction();
        fragmentTransaction.add(loadingFragment,
            "loading");
        fragmentTransaction.commit();     
    }
    
    /**
     * Passes the flag to the current fragment's setDismissed, and does nothing when there is no
     * fragment.
     */
    public void setLoadingCancelable(boolean isShow) {
        if(loadingFragment != null)
        {
      loadingFragment.setDismissed(isShow);
        }
    }

    /**
     * Tears down both loading UIs and ends the SMS wakeup. Each step checks for null, so it can be
     * called when nothing is showing.
     */
    public void closeLoading() {
        if(loadingFragment != null)
        {
            loadingFragment.setDismissed(true);
            loadingFragment.reset();
            loadingFragment = null;
        }
        dismissLoadingDialog();
        SMS_wakeup.finishWakeup();
    }
    
    /**
     * Handles the upgrade activity's result. Failure is reported to the listener, continue fetches
     * config and proceeds, and ignored does nothing.
     */
    public void onActivityResult(int resultCode) {        
        AppLogger.debug("LocalLoginUtil","onActivityResult resultCode=" + resultCode);
        if (resultCode == UpgradeDialog.RESULT_LOGIN_FAILED) {
            onLoginFailed();
        } else if (resultCode == UpgradeDialog.RESULT_LOGIN_CONTINUE) {
            requestConfigKeys();
            proceedAfterLogin();
        } else if (resultCode == UpgradeDialog.RESULT_IGNORED) {
        }
        
    }
    
    /**
     * Setting 0 here makes the outcome methods record their result until dispatchLoadingStatus
     * acts on it.
     */
    public void setLoadingStatus(int status){
        loadingStatus=status;
    }    
    /**
     * Public entry point that checks connectivity before logging in; see handleLoginIntent.
     */
    public void loginFromIntent(Context context, Intent intent) {
        handleLoginIntent(context, intent);
    }
}
