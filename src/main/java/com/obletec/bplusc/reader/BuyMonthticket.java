/*
 * Screen that submits a monthly ticket for one content id. initData reads the content id, ticket
 * code and price text from the launching intent; initViews binds the title, price and buy button
 * and applies theme resources. The buy button's click goes to MonthticketLoginListener.
 * requestTicket sends a request through SubmitMonthlyTicketPresenter, with mMonthticketHandler as
 * its handler, and handleResult turns result codes into toasts, dialogs, a resubmission or
 * finishing the screen. A static mInstance keeps only one instance alive: each onCreate finishes
 * the previous instance. A skin broadcast receiver is registered for the lifetime between onCreate
 * and onDestroy.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.SubmitMonthlyTicketPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.TicketPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.app.BackButtonListener;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

/**
 * 购买月票界面
 * 
 * 
 */
public class BuyMonthticket extends CMActivity {
    /**
     * 专辑id
     */
    private String mContentId;
    /**
     * 票据信息
     */
    String mTicketCode;
    int mType = 2;
    /**
     * 是否收到指定的页面返回结果
     */
    boolean mResultCode = false;
    /**
     * 返回按钮
     */
    private Button mBackBtn;
    /**
     * 购买按钮
     */
    private Button mBuyBtn;
    /**
     * tag
     */
    static String TAG = "BuyMonthticket";
    /**
     * 页面标题
     */
    private TextView mTitle;
    /**
     * 单价信息
     */
    private String mPriceDesc;
    /**
     * 价格
     */
    private TextView mPriceView;
    /**
     * 处理购买月票结果操作
     */
    private TtsVoiceConfig mTicketResult;
    /**
     * error提示
     */
    private SessionErrorDialog mErrorDialog;
    /**
     * 加载框
     */
    private Dialog progressDialog;
    /**
     * 购买按钮的监听
     */
    private View.OnClickListener buyClickListener = new MonthticketLoginListener(this);
    /**
     * 登陆监听
     */
    LoginCallback2 loginListener = new MonthticketPurchaseTask(this);
    /**
     * 购买结果处理Handler
     */
    private Handler mMonthticketHandler = new MonthticketHandler(this);
    /**
     * 皮肤监听
     */
    private BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);
    /**
     * 是否为活动界面状态
     */
    private int activeFlag = 0;
    /**
     * 类实例
     */
    private static BuyMonthticket mInstance;

    /**
     * 提交月票请求
     * 
     * @param ticketCode
     *            票据信息
     */
    final void requestTicket(int type, String ticketCode) {
        // A new presenter is built on every call, each reporting to the same handler. verifyCode
        // and needSubVC are always sent as null.
        AbsPresenter pr = new SubmitMonthlyTicketPresenter(this, mMonthticketHandler);
        Bundle arg = new Bundle();
        arg.putString("contentId", mContentId);
        arg.putInt("type", type);
        arg.putString("ticketCode", ticketCode);
        arg.putString("verifyCode", null);
        arg.putString("needSubVC", null);
        pr.sendWithArgs(arg);
    }

    /**
     * 启动页面时初始化参数
     */
    private void initData() {
        // finish() does not stop execution, so when the ticket code is missing the rest of
        // initData, and then initViews and the receiver registration in onCreate, still run before
        // the activity closes.
        Intent intent = getIntent();
        mContentId = intent.getStringExtra("CONTENT_ID_TAG");
        mTicketCode = intent.getStringExtra("TICKETCODE");
        AppLogger.error(TAG, "initData(), mTicketCode = " + mTicketCode);
        if (mTicketCode == null || mTicketCode.equals("")) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            finish();
        }
        mPriceDesc = intent.getStringExtra("PRICEDESC");
    }

    /**
     * 初始化界面信息
     */
    private void initViews() {
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitle = (TextView) findViewById(R.id.secondary_title_text);
        mPriceView = (TextView) findViewById(R.id.price_info);
        mBuyBtn = (Button) findViewById(R.id.buy_monthticket_btn);
        mTitle.setText(R.string.buy_monthticket_title);
        mBackBtn = (Button) findViewById(R.id.secondary_title_back_button);
        mBackBtn.setOnClickListener(new BackButtonListener(this));
        mPriceView.setText(mPriceDesc);
        mBuyBtn.setText(R.string.buy_monthticket_buy);
        mBuyBtn.setOnClickListener(buyClickListener);
        updateUIResource();
    }

    /**
     * 封装提示余额不足的dialog
     */
    private void showNotEnoughDialog() {
        // The OK button goes to MonthticketRechargeListener and the cancel button to
        // MonthticketCancelListener; both are given the dialog so they can act on it.
        ReaderDialog dialog = new ReaderDialog(this, 0, 2);
        dialog.setMessage(R.string.book_coupon_notenough)
            .setPositiveButton(R.string.setting_alert_ok, new MonthticketRechargeListener(this, dialog))
            .setNegativeButton(R.string.setting_alert_cancel, new MonthticketCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * 隐藏加载框
     */
    private void dismissProgress() {
        // progressDialog is nulled after dismissal, so a second call, or a call before
        // showProgress, does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 显示加载框
     */
    final void showProgress() {
        // The dialog is made non-cancelable, so the back key cannot close it; it stays open until
        // a handleResult branch calls dismissProgress.
        progressDialog = LoadingDialog.showLoading(this, "", getString(R.string.boutique_reserve_progress_info), true, true,
            false);
        progressDialog.setCancelable(false);
    }

    /**
     * 处理月票数据
     */
    public boolean handleResult(String resultCode, int style, ResponseData r) {
        // Every path returns true. Style 0 is ignored. Codes "-1", "7071" and "-2" are handled for
        // any other style, while the remaining codes are interpreted only for style 15. With style
        // 15 and a null resultCode, nothing happens and the progress dialog stays open.
        if (style == 0) {
            return true;
        }
        if (resultCode != null && (resultCode.equalsIgnoreCase("-1") || resultCode.equalsIgnoreCase("7071"))) {
            dismissProgress();
            // When stale session dialogs were dismissed, this stops without opening a new
            // SessionErrorDialog.
            if (SessionErrorDialog.dismissStaleDialogs(this)) {
                return true;
            }
            new SessionErrorDialog(this).handleSessionError(true, resultCode,
                new MonthticketResendListener(this));
        } else if (resultCode != null && resultCode.equals("-2")) {
            dismissProgress();
            Toast.makeText(this, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
            this.finish();
        } else if (style == 15) {
            if (resultCode != null && resultCode.equalsIgnoreCase("7114")) {
                dismissProgress();
                showNotEnoughDialog();
            } else if (resultCode != null && resultCode.equalsIgnoreCase("0")) {
                dismissProgress();
                try {
                    if (r != null) {
                        // On success the screen finishes with result 527 for the caller. A null
                        // parse result, or a null r, instead shows the network error toast and
                        // keeps the screen open.
                        mTicketResult = TicketPresenter.getInstance().parseSubmitResult(r);
                        if (mTicketResult != null) {
                            AppLogger.error(TAG, "handleResult(int request),getContentId = "
                                + mTicketResult.getVoiceId());
                            AppLogger.error(TAG, "handleResult(int request),getMonthlyTicketValue = "
                                + mTicketResult.getSpeed());
                            AppLogger.error(TAG, "handleResult(int request),getRankValue = "
                                + mTicketResult.getVolume());
                            Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG)
                                .show();
                            setResult(527);
                            finish();
                        } else {
                            dismissProgress();
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dismissProgress();
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    mErrorDialog = new SessionErrorDialog(this);
                    mErrorDialog.showErrorMessage(false);
                    e.printStackTrace();
                    dismissProgress();
                }
            } else if (resultCode != null && resultCode.equalsIgnoreCase("7107")) {
                try {
                    if (r != null) {
                        // The parsed result's getLanguage value becomes the new ticket code, and
                        // the request is resent with type 2. The progress dialog is not dismissed
                        // on this path, because a new request follows.
                        mTicketResult = TicketPresenter.getInstance().parseTicketCodeResult(r);
                        if (mTicketResult != null) {
                            if (mTicketResult != null) {
                                mTicketCode = mTicketResult.getLanguage();
                                requestTicket(2, mTicketCode);
                            }
                        } else {
                            dismissProgress();
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dismissProgress();
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                }
            } else if (resultCode != null && !resultCode.equalsIgnoreCase("0")) {
                dismissProgress();
                Toast.makeText(this, ErrorMessages.getMessage(resultCode), Toast.LENGTH_LONG)
                    .show();
                // Only these two codes close the screen; any other nonzero code shows its message
                // and leaves the screen open so the user can press buy again.
                if (resultCode.equalsIgnoreCase("7111")
                    || resultCode.equalsIgnoreCase("2049")) {
                    this.finish();
                }
            }
        }
        return true;
    }

    /**
     * 页面返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mResultCode becomes true only for request code 0 with result 2, and nothing here resets
        // it to false.
        switch (requestCode) {
        case 0:
            if (resultCode == 2) {
                mResultCode = true;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because
        // Android allows window features to be requested only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_monthticket);
        // Finishing the older instance ensures that only the newest purchase screen remains, and
        // it leaves mInstance pointing at this one.
        if (mInstance != null && mInstance != this) {
            mInstance.finish();
            mInstance = null;
        }
        mInstance = this;
        activeFlag = 1;
        initData();
        initViews();
        IntentFilter LoginFilter = new IntentFilter();
        // The receiver is registered for the skin-switch action string only; onDestroy unregisters
        // it, pairing with this registration.
        LoginFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        registerReceiver(skinReceiver, LoginFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(skinReceiver);
        activeFlag = 0;
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * 刷新界面视图信息
     */
    @Override
    public void updateUIResource() {
        // Called from initViews. The price view and buy button are looked up again. The buy
        // background is set twice, so blue_button_bg, the later one, is what shows, and the
        // padding is then cleared.
        mTitle.setTextColor(ThemeResources.getColor(R.color.gallery_title_color));
        mBackBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        mPriceView = (TextView) findViewById(R.id.price_info);
        mPriceView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        mBuyBtn = (Button) findViewById(R.id.buy_monthticket_btn);
        mBuyBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        mBuyBtn.setTextColor(ThemeResources.getColor(R.color.white));
        mBuyBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
        mBuyBtn.setPadding(0, 0, 0, 0);
    }
}
