/*
 * Shows one channel tab of the main screen as a web page inside a pull-to-refresh WebView, and
 * adds load-timeout handling, error pages, analytics timing and a menu-key popup menu.
 * updatePageVariables picks the tab's URL and channel flags from a navigation data map, and
 * onResume then calls loadUrl, which arms a 45-second timer and starts the load. The WebViewClient
 * callbacks either end the load (stop the timer, finish the pull refresh, broadcast the page
 * title) or replace the content with a local error page. The fields mHasCanceled, mNeedRefresh,
 * mUrl and mView are shared by those callbacks, by the broadcast receiver and by the lifecycle
 * methods, and together decide whether the next resume reloads. The popup menu's clicks lead to
 * refresh, login, a day/night skin switch or an update check, whose result comes back through
 * mCheckUpdateHandler.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.NewspaperTabManager;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.result.ResponseResult;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.AbstractPageView;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.view.PopupMenuPanel;
import com.obletec.bplusc.view.ProgressAlertDialog;
import com.obletec.bplusc.view.ToolbarMenu;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Page view hosted by a SuperAbstractActivity; it reacts to pull-to-refresh gestures and to skin
 * changes, and it passes skin updates on to the views it registered.
 */
public class MainWebPage extends AbstractPageView implements PullRefreshListener, SkinUpdatable {

    /**
     * Page addresses used only as substrings: onPageStarted and onPageFinished test each loaded
     * URL, with its token removed, against them in a fixed else-if order, and the first one
     * contained in the URL picks the timing and rate events to report.
     */
    public static final String BOOK_CLASSIFY_URL = "http://wap.bookstore.example/rbc/p/tsfl.jsp";
    public static final String BOOK_MEMBER_URL = "http://wap.bookstore.example/rbc/p/huiyuan.jsp";
    public static final String BOOK_RANK_URL = "http://wap.bookstore.example/rbc/p/sort.jsp";
    public static final String BOOK_RECOMMEND_BOUTIQUE_URL = "http://wap.bookstore.example/rbc/p/zonghesy.jsp";
    public static final String BOOK_RECOMMEND_PUBLISH_URL = "http://wap.bookstore.example/rbc/p/t_pwpd.jsp";
    public static final String BOOK_SALE_URL = "http://wap.bookstore.example/rbc/p/tejia.jsp";
    public static final String COMIC_ACTIVE = "http://wap.bookstore.example/cbc/p/manhuahuodong.jsp";
    public static final String COMIC_CATALOG = "http://wap.bookstore.example/cbc/p/mon_pay_index.jsp";
    public static final String COMIC_CLASSIFY = "http://wap.bookstore.example/cbc/p/category.jsp";
    public static final String COMIC_RANK = "http://wap.bookstore.example/cbc/p/cartoonRank.jsp";
    public static final String COMIC_RECOMMEND = "http://wap.bookstore.example/cbc/p/cartoon.jsp";
    public static final String LISTEN_CATALOG = "http://wap.bookstore.example/rbc/p/baoyue_ts.jsp";
    public static final String LISTEN_CLASSIFY = "http://wap.bookstore.example/rbc/p/category_ts.jsp";
    public static final String LISTEN_RANK = "http://wap.bookstore.example/rbc/p/paihang.jsp";
    public static final String LISTEN_RECOM = "http://wap.bookstore.example/rbc/p/tsSpecial.jsp";
    public static final String LISTEN_SALE = "http://wap.bookstore.example/rbc/p/tjPage.jsp";
    public static final String MAGZINE_BREED_URL = "http://wap.bookstore.example/mbc/p/test_ppsy.jsp";
    public static final String MAGZINE_CLASSIFY_URL = "http://wap.bookstore.example/mbc/p/zzfl.jsp";
    public static final String MAGZINE_COLUMN_URL = "http://wap.bookstore.example/mbc/p/mazzl_rw.jsp";
    public static final String MAGZINE_FOCUS_URL = "http://wap.bookstore.example/mbc/p/zzsy.jsp";
    public static final String MAGZINE_RANK_URL = "http://wap.bookstore.example/mbc/p/phym.jsp";
    public static final String MY_PERSON_SPACE = "http://wap.bookstore.example/rbc/p/wdzl.jsp";
    public static final String PAPER_FOCUS = "http://wap.bookstore.example/bbc/p/jujiao.jsp";
    public static final String PAPER_PIC_HOT_PIC = "http://wap.bookstore.example/bbc/p/bookPic_First.jsp";
    public static final String PAPER_SUB_CENTER = "http://wap.bookstore.example/bbc/p/dingyue_center.jsp";
    public static final String PAPER_SUB_MY_SUB = "http://wap.bookstore.example/bbc/p/dingyue.jsp";
    public static final String PAPER_TOP_EDIT_TOP = "http://wap.bookstore.example/bbc/p/huati.jsp";
    public static final String PICTURE_CATALOG = "http://wap.bookstore.example/cbc/p/baoyue_pic.jsp";
    public static final String PICTURE_CLASSIFY = "http://wap.bookstore.example/cbc/p/category_tp.jsp";
    public static final String PICTURE_RANK = "http://wap.bookstore.example/cbc/p/tp_ph.jsp";
    public static final String PICTURE_RECOMMEND = "http://wap.bookstore.example/cbc/p/photo_pic.jsp";

    /**
     * Keys of the per-tab map that savePageVariables writes and updatePageVariables reads back
     * when the tab is shown again.
     */
    private final String VARIABLE_TAG_HAS_CANCELED = "VARIABLE_TAG_HAS_CANCELED";
    private final String VARIABLE_TAG_NEED_REFRESH = "VARIABLE_TAG_NEED_REFRESH";
    private final String VARIABLE_TAG_URL = "VARIABLE_TAG_URL";
    /**
     * Milliseconds before TimeoutTask fires, so a load that reports no finish, resource or error
     * within 45 seconds is stopped and shown as an error.
     */
    private final int TIME_OUT_DELAY = 45000;

    // 用来保存每一个tab对应的url和是否需要刷新
    private HashMap mTabVariablesMap = new HashMap();

    /**
     * URL of the current tab's page; loadUrl overwrites it with every load, and
     * shouldOverrideUrlLoading treats a link that contains it as part of the same page.
     */
    String mUrl;
    String mBottomNavigationTabTag;
    String mChannelNavigationTagForCMTrack;
    /**
     * Navigation data for the current tab, set by updatePageVariables; setTopTitle and
     * savePageVariables read it, so they rely on updatePageVariables having run first.
     */
    private HashMap mDataMap;

    // 标记页面是否已被取消主动加载，默认认为是标志为取消
    boolean mHasCanceled = true;
    // 标记页面是否需要刷新
    boolean mNeedRefresh = false;

    /**
     * Becomes true when a load ends through any callback; onResume uses it to choose between
     * hiding and showing the login loading hint.
     */
    boolean mCompleteData = false;
    // 是否为报刊页面
    boolean mIsNewsPaperChannel = false;
    /**
     * Set by updatePageVariables for channel "5"; onPageStarted clears it on the first page start,
     * so the listening notice runs once per tab switch.
     */
    boolean mIsListeningChannel = false;
    /**
     * Set for the personal-space channel; it makes loadUrl rewrite the URL and adds extra tracking
     * events to menu actions.
     */
    boolean mIsPersonalChannel = false;

    /**
     * The WebView that is currently showing the local error page, or null; updateUIResource
     * reloads it in the new skin, and a completed real load clears it.
     */
    WebView mView;
    /**
     * Views that receive updateUIResource calls on a skin change; the constructor adds the
     * pull-refresh view and the WebView.
     */
    protected List mSkinViewList = new ArrayList();
    private PullRefreshView mPullRefreshView;

    /**
     * The WebView that this page creates in initView; onDestroy destroys it and sets it to null,
     * and loadUrl does nothing after that.
     */
    JSWebView mWebView;

    // 设置ProgressBar
    private ProgressBarImplBlock mProgressBar;

    // 计时器，用来检测网络请求超时
    boolean mNeedClearView = true;
    /**
     * Non-null only while a timeout is pending; startTimeoutTimer and stopTimeoutTimer read and
     * write it under the page's lock.
     */
    private Timer mTimer;
    private TimeoutTask mTimeoutTask;

    /**
     * Popup menu shown on the menu key; setCenterMenuPanel builds a new one each time.
     */
    PopupMenuPanel mCenterMenuPanel;
    private ToolbarMenu mCenterMenuItem;
    private ProgressAlertDialog mProgressAlertDialog;

    /**
     * Window manager and layout parameters captured by setCenterMenuPanel and used by
     * dispatchKeyEvent to add the panel to the window.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Kept in a field so that the session-retry callback in mCheckUpdateHandler can send the same
     * request again.
     */
    CheckUpdatePresenter mCheckUpdatePresenter;

    // WebView页面加载标记
    boolean cmTrackRefresh = false;
    // 上一次统计过的URL，避免重复上报
    String prevUrl;

    /**
     * Created without an explicit looper, so it runs on the thread that built the page;
     * TimeoutTask sends it a message, which moves the WebView calls off the Timer thread.
     */
    Handler mTimeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWebView != null) {
                mWebView.stopLoading();
                if (mWebViewClient != null) {
                    // Reports the timeout as error code 0 through the same client method as a real
                    // load error, so the user sees the usual error page.
                    mWebViewClient.onReceivedError(mWebView, 0, null, null);
                }
            }
            hideLogionLoadingHintView();
        }
    };

    /**
     * Handles this WebView's page events: it ends loads, reports timing events, shows error pages
     * and sends links to the right destination.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            // During an active load, the first resource with a URL-shaped address already counts
            // as a finished load: the spinner, hint and timer stop here, usually well before
            // onPageFinished.
            if (!mHasCanceled && StringUtils.isUrl(url)) {
                mCompleteData = true;
                pullRefreshFinish(true);
                setTopTitle(view.getTitle());
                hideLogionLoadingHintView();
                stopTimeoutTimer();
                mView = null;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reports the end of the page's timing event, then ends the load if it is still
            // active.
            AppLogger.error("PageLog", "onPageFinished URL=" + url);
            if (TrackManager.enabled) {
                // 去掉tokenid参数，便于统计
                String urlNoToken = getUrlNoToken(url);
                // getUrlNoToken returns null for a null or empty URL, and then no event is
                // reported.
                if (urlNoToken != null) {

                    // Each branch requires that no tracking refresh is in progress and that the
                    // page differs from prevUrl, ignoring case. Storing prevUrl means a second
                    // finish of the same page reports nothing. For example, after a finish on
                    // zonghesy.jsp, another finish on that same URL skips every branch.
                    if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(BOOK_RECOMMEND_BOUTIQUE_URL) > -1) {
                        prevUrl = urlNoToken;
                        onKVEventEnd("time_booRec_boutiqu", "tbrb_bookRecommend_boutique");
                        startTrackOnEvent("rate_visBooRecBouuS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(BOOK_RECOMMEND_PUBLISH_URL) > -1) {
                        prevUrl = urlNoToken;
                        onKVEventEnd("time_booRec_publish", "tbrp_bookRecommend_publish");
                        startTrackOnEvent("rate_visBooRecPublS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(BOOK_MEMBER_URL) > -1) {
                        prevUrl = urlNoToken;
                        onKVEventEnd("time_bookMember", "tbm_bookMember");
                        startTrackOnEvent("rate_visBookMemberS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(MY_PERSON_SPACE) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "person space onPageFinished....");
                        onKVEventEnd("time_personSpace", "tps_personSpace");
                        startTrackOnEvent("rate_visitMySpaceS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(BOOK_CLASSIFY_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "bookClassify onPageFinished....");
                        onKVEventEnd("time_bookClassify", "tbc_bookClassify");
                        startTrackOnEvent("rate_visBookClassiS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(BOOK_RANK_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "bookRank onPageFinished....");
                        onKVEventEnd("time_bookRank", "tbr_bookRank");
                        startTrackOnEvent("rate_visBookRankS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(BOOK_SALE_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "bookSale onPageFinished....");
                        onKVEventEnd("time_bookSale", "tbs_bookSale");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(MAGZINE_FOCUS_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "magzineFocus onPageFinished ....");
                        onKVEventEnd("time_magzineFocus", "tmf_magzineFocus");
                        startTrackOnEvent("rate_visMagFocusS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(MAGZINE_BREED_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "magzineBreed onPageFinished ....");
                        onKVEventEnd("time_magzineBreed", "tmb_magzineBreed");
                        startTrackOnEvent("rate_visMagBreedS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(MAGZINE_CLASSIFY_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "magzineClassify onPageFinished ....");
                        onKVEventEnd("time_magzineClassif", "tmc_magzineClassify");
                        startTrackOnEvent("rate_visMagClassS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(MAGZINE_COLUMN_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "magzineSpecClo onPageFinished ....");
                        onKVEventEnd("time_magzineSpecClo", "tmsc_magzineSpecialCloumn");
                        startTrackOnEvent("rate_visMagSpeCoS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && urlNoToken.indexOf(MAGZINE_RANK_URL) > -1) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "magzineRank onPageFinished ....");
                        onKVEventEnd("time_magzineRank", "tmr_magzineRank");
                        startTrackOnEvent("rate_visMagRankS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(COMIC_RECOMMEND) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "comicRecommend onPageFinished ....");
                        onKVEventEnd("time_comicRecommend", "tcr_comicRecommend");
                        startTrackOnEvent("rate_visComRecoS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(COMIC_CATALOG) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "comicRecommend onPageFinished ....");
                        onKVEventEnd("time_comicCatalog", "tcc_comicCatalog");
                        startTrackOnEvent("rate_visComCataS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(COMIC_CLASSIFY) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "comicClassify onPageFinished ....");
                        onKVEventEnd("time_comicClassify", "tcc_comicClassify");
                        startTrackOnEvent("rate_visComClassS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(COMIC_RANK) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "comicRank onPageFinished ....");
                        onKVEventEnd("time_comicRank", "tcr_comicRank");
                        startTrackOnEvent("rate_visComRankS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(COMIC_ACTIVE) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "comicActive onPageFinished ....");
                        onKVEventEnd("time_comicActive", "tca_comicActive");
                        startTrackOnEvent("rate_visComActivS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(LISTEN_RECOM) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "listenRecom onPageFinished ....");
                        onKVEventEnd("time_listenRecom", "tlr_listenRecommend");
                        startTrackOnEvent("rate_vislisRecoS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(LISTEN_CATALOG) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "listenCatalog onPageFinished ....");
                        onKVEventEnd("time_listenCatalog", "tlc_listenCatalog");
                        startTrackOnEvent("rate_vislisCataS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(LISTEN_CLASSIFY) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "listenClassify onPageFinished ....");
                        onKVEventEnd("time_listenClassify", "tlc_listenClassify");
                        startTrackOnEvent("rate_vislisClassS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(LISTEN_RANK) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "listenRank onPageFinished ....");
                        onKVEventEnd("time_listenRank", "tlr_listenRank");
                        startTrackOnEvent("rate_vislisRankS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(LISTEN_SALE) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "listenSale onPageFinished ....");
                        onKVEventEnd("time_listenSale", "rls_listenSale");
                        startTrackOnEvent("rate_vislisSaleS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PAPER_FOCUS) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "paperFocus onPageFinished ....");
                        onKVEventEnd("time_paperFocus", "tpf_paperFocus");
                        startTrackOnEvent("rate_visPapFocusS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PAPER_SUB_MY_SUB) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "time_paperSub_mySub onPageFinished ....");
                        onKVEventEnd("time_paperSub_mySub", "tpsms_paperSubscribe_mySubscribe");
                        startTrackOnEvent("rate_visPapSubMSS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PAPER_TOP_EDIT_TOP) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "time_paperTop_edTop onPageFinished ....");
                        onKVEventEnd("time_paperTop_edTop", "tptet_paperTopic_editTopic");
                        startTrackOnEvent("rate_visPapTopETS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PAPER_PIC_HOT_PIC) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "paperPic_hotPic onPageFinished ....");
                        onKVEventEnd("time_paperPic_hotPic",
                                "tpphp_paperPicture_hotPicture");
                        startTrackOnEvent("rate_visPapPicHPS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PAPER_SUB_CENTER) > -1)) {
                        prevUrl = urlNoToken;
                        AppLogger.debug("TrackLog", "paperSub_subCe onPageFinished ....");
                        onKVEventEnd("time_paperSub_subCe",
                                "tpssc_paperSubscribe_subscribeCenter");
                        startTrackOnEvent("rate_visPapSubCentS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PICTURE_RECOMMEND) > -1)) {/*mnp_pic_reco*/
                        AppLogger.error("TrackLog", "image_recommend onPageFinished ....");
                        onKVEventEnd("time_imageRecommend", "tir_imageRecommend");
                        startTrackOnEvent("rate_visImaRecoS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PICTURE_CATALOG) > -1)) {/*mnp_pic_cata*/
                        AppLogger.error("TrackLog", "image_catalog onPageFinished ....");
                        onKVEventEnd("time_imageCatalog", "tic_imageCatalog");
                        startTrackOnEvent("rate_visImaCataS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PICTURE_CLASSIFY) > -1)) {/*mnp_pic_class*/
                        AppLogger.error("TrackLog", "image_classify onPageFinished ....");
                        onKVEventEnd("time_imageClassify", "tic_imageClassify");
                        startTrackOnEvent("rate_visImaClassS", "");
                    }
                    else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                            && (urlNoToken.indexOf(PICTURE_RANK) > -1)) {/*mnp_pic_rank*/
                        AppLogger.error("TrackLog", "image_rank onPageFinished ....");
                        onKVEventEnd("time_imageRank", "tir_imageRank");
                        startTrackOnEvent("rate_visImaRankS", "");
                    }
                }
            }
            // Error pages are loaded with mHasCanceled already true, so their finish does not end
            // a load or clear mView.
            if (!mHasCanceled) {
                mCompleteData = true;
                pullRefreshFinish(true);
                setTopTitle(view.getTitle());
                hideLogionLoadingHintView();
                stopTimeoutTimer();
                // mNeedClearView is false after the blocked-site page was shown, which keeps mView
                // pointing at the error page so a skin change can redraw it.
                if (mNeedClearView) {
                    mView = null;
                }
            }
        }

        // Opens the timing event that onPageFinished closes, shows the listening notice, and arms
        // the load timeout unless the load was cancelled (the error page).
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The branches test the same URLs in the same order as onPageFinished, with the same
            // key names, so every timing event started here is ended by the matching finish.
            AppLogger.error("PageLog", "onPageStarted URL=" + url);
            if (TrackManager.enabled) {
                // 去掉tokenid参数，便于统计
                String urlNoToken = getUrlNoToken(url);

                // prevUrl is updated only by onPageFinished, so the start of a page that just
                // finished is skipped. Example: finishing BOOK_MEMBER_URL and then loading it
                // again starts no new timer for it.
                if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(BOOK_RECOMMEND_BOUTIQUE_URL) > -1) {
                    onKVEventStart("time_booRec_boutiqu", "tbrb_bookRecommend_boutique");
                    startTrackOnEvent("rate_visBooRecBout", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(BOOK_RECOMMEND_PUBLISH_URL) > -1) {
                    onKVEventStart("time_booRec_publish", "tbrp_bookRecommend_publish");
                    startTrackOnEvent("rate_visBooRecPubl", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(BOOK_MEMBER_URL) > -1) {
                    onKVEventStart("time_bookMember", "tbm_bookMember");
                    startTrackOnEvent("rate_visBookMember", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(MY_PERSON_SPACE) > -1) {
                    AppLogger.debug("TrackLog", "person space onPageStarted....");
                    onKVEventStart("time_personSpace", "tps_personSpace");
                    startTrackOnEvent("rate_visitMySpace", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(BOOK_CLASSIFY_URL) > -1) {
                    AppLogger.debug("TrackLog", "bookClassify onPageStarted....");
                    onKVEventStart("time_bookClassify", "tbc_bookClassify");
                    startTrackOnEvent("rate_visBookClassi", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(BOOK_RANK_URL) > -1) {
                    AppLogger.debug("TrackLog", "bookRank onPageStarted....");
                    onKVEventStart("time_bookRank", "tbr_bookRank");
                    startTrackOnEvent("rate_visBookRank", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(BOOK_SALE_URL) > -1) {
                    AppLogger.debug("TrackLog", "bookSale onPageStarted....");
                    onKVEventStart("time_bookSale", "tbs_bookSale");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(MAGZINE_FOCUS_URL) > -1) {
                    AppLogger.debug("TrackLog", "magzineFocus onPageStarted ....");
                    onKVEventStart("time_magzineFocus", "tmf_magzineFocus");
                    startTrackOnEvent("rate_visMagFocus", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(MAGZINE_BREED_URL) > -1) {
                    AppLogger.debug("TrackLog", "magzineBreed onPageStarted ....");
                    onKVEventStart("time_magzineBreed", "tmb_magzineBreed");
                    startTrackOnEvent("rate_visMagBreed", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(MAGZINE_CLASSIFY_URL) > -1) {
                    AppLogger.debug("TrackLog", "magzineClassify onPageStarted ....");
                    onKVEventStart("time_magzineClassif", "tmc_magzineClassify");
                    startTrackOnEvent("rate_visMagClass", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(MAGZINE_COLUMN_URL) > -1) {
                    AppLogger.debug("TrackLog", "magzineSpecClo onPageStarted ....");
                    onKVEventStart("time_magzineSpecClo", "tmsc_magzineSpecialCloumn");
                    startTrackOnEvent("rate_visMagSpeCo", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && urlNoToken.indexOf(MAGZINE_RANK_URL) > -1) {
                    AppLogger.debug("TrackLog", "magzineRank onPageStarted ....");
                    onKVEventStart("time_magzineRank", "tmr_magzineRank");
                    startTrackOnEvent("rate_visMagRank", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(COMIC_RECOMMEND) > -1)) {
                    AppLogger.debug("TrackLog", "comicRecommend onPageStarted ....");
                    onKVEventStart("time_comicRecommend", "tcr_comicRecommend");
                    startTrackOnEvent("rate_visComReco", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(COMIC_CATALOG) > -1)) {
                    AppLogger.debug("TrackLog", "comicCatalog onPageStarted ....");
                    onKVEventStart("time_comicCatalog", "tcc_comicCatalog");
                    startTrackOnEvent("rate_visComCata", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(COMIC_CLASSIFY) > -1)) {
                    AppLogger.debug("TrackLog", "comicClassify onPageStarted ....");
                    onKVEventStart("time_comicClassify", "tcc_comicClassify");
                    startTrackOnEvent("rate_visComClass", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(COMIC_RANK) > -1)) {
                    AppLogger.debug("TrackLog", "comicRank onPageStarted ....");
                    onKVEventStart("time_comicRank", "tcr_comicRank");
                    startTrackOnEvent("rate_visComRank", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(COMIC_ACTIVE) > -1)) {
                    AppLogger.debug("TrackLog", "comicActive onPageStarted ....");
                    onKVEventStart("time_comicActive", "tca_comicActive");
                    startTrackOnEvent("rate_visComActiv", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(LISTEN_RECOM) > -1)) {
                    AppLogger.debug("TrackLog", "listenRecommend onPageStarted ....");
                    onKVEventStart("time_listenRecom", "tlr_listenRecommend");
                    startTrackOnEvent("rate_vislisReco", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(LISTEN_CATALOG) > -1)) {
                    AppLogger.debug("TrackLog", "listenRecommend onPageStarted ....");
                    onKVEventStart("time_listenCatalog", "tlc_listenCatalog");
                    startTrackOnEvent("rate_vislisCata", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(LISTEN_CLASSIFY) > -1)) {
                    AppLogger.debug("TrackLog", "listenClassify onPageStarted ....");
                    onKVEventStart("time_listenClassify", "tlc_listenClassify");
                    startTrackOnEvent("rate_vislisClass", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(LISTEN_RANK) > -1)) {
                    AppLogger.debug("TrackLog", "listenRank onPageStarted ....");
                    onKVEventStart("time_listenRank", "tlr_listenRank");
                    startTrackOnEvent("rate_vislisRank", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(LISTEN_SALE) > -1)) {
                    AppLogger.debug("TrackLog", "listenSale onPageStarted ....");
                    onKVEventStart("time_listenSale", "rls_listenSale");
                    startTrackOnEvent("rate_vislisSale", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PAPER_FOCUS) > -1)) {
                    AppLogger.debug("TrackLog", "paperFocus onPageStarted ....");
                    onKVEventStart("time_paperFocus", "tpf_paperFocus");
                    startTrackOnEvent("rate_visPapFocus", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PAPER_SUB_MY_SUB) > -1)) {
                    AppLogger.debug("TrackLog", "time_paperSub_mySub onPageStarted ....");
                    onKVEventStart("time_paperSub_mySub",
                            "tpsms_paperSubscribe_mySubscribe");
                    startTrackOnEvent("rate_visPapSubMS", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PAPER_TOP_EDIT_TOP) > -1)) {
                    AppLogger.debug("TrackLog", "time_paperTop_edTop onPageStarted ....");
                    onKVEventStart("time_paperTop_edTop",
                            "tptet_paperTopic_editTopic");
                    startTrackOnEvent("rate_visPapTopET", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PAPER_PIC_HOT_PIC) > -1)) {
                    AppLogger.debug("TrackLog", "paperPic_hotPic onPageStarted ....");
                    onKVEventStart("time_paperPic_hotPic",
                            "tpphp_paperPicture_hotPicture");
                    startTrackOnEvent("rate_visPapPicHP", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PAPER_SUB_CENTER) > -1)) {
                    AppLogger.debug("TrackLog", "paperSub_subCe onPageStarted ....");
                    onKVEventStart("time_paperSub_subCe",
                            "tpssc_paperSubscribe_subscribeCenter");
                    startTrackOnEvent("rate_visPapSubCent", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PICTURE_RECOMMEND) > -1)) {/*mnp_pic_reco*/
                    AppLogger.error("TrackLog", "image_recommend onPageStarted ....");
                    onKVEventStart("time_imageRecommend", "tir_imageRecommend");
                    startTrackOnEvent("rate_visImaReco", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PICTURE_CATALOG) > -1)) {/*mnp_pic_cata*/
                    AppLogger.error("TrackLog", "image_catalog onPageStarted ....");
                    onKVEventStart("time_imageCatalog", "tic_imageCatalog");
                    startTrackOnEvent("rate_visImaCata", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PICTURE_CLASSIFY) > -1)) {/*mnp_pic_class*/
                    AppLogger.error("TrackLog", "image_classify onPageStarted ....");
                    onKVEventStart("time_imageClassify", "tic_imageClassify");
                    startTrackOnEvent("rate_visImaClass", "");
                }
                else if (cmTrackRefresh == false && !urlNoToken.equalsIgnoreCase(prevUrl)
                        && (urlNoToken.indexOf(PICTURE_RANK) > -1)) {/*mnp_pic_rank*/
                    AppLogger.error("TrackLog", "image_rank onPageStarted ....");
                    onKVEventStart("time_imageRank", "tir_imageRank");
                    startTrackOnEvent("rate_visImaRank", "");
                }
            }
            // The flag is cleared before the notice, so later page starts in the same tab show
            // nothing until updatePageVariables sets it again.
            if (mIsListeningChannel) {
                mIsListeningChannel = false;
                listenNotice();
            }
            // loadUrl has already armed the timer; this call does nothing while a timer is pending
            // and only re-arms it for loads the WebView starts by itself.
            if (!mHasCanceled) {
                startTimeoutTimer();
            }
        }

        // Marks the load as ended and cancelled, so the next onResume reloads mUrl with cache, and
        // later finish events of the error page leave mView alone.
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            mHasCanceled = true;
            mCompleteData = true;
            pullRefreshFinish(false);

            // The asset name follows the night skin; the day name is the fallback for every other
            // skin mode.
            String errorHtml = "error.html";

            if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
                errorHtml = "error_night.html";
            }

            mView = view;
            // Loads the error content as local HTML under an asset base URL; mView keeps the
            // WebView so updateUIResource can redraw it after a skin switch.
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                ErrorMessages.getErrorPage(mParent, errorHtml), "text/html", "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(
                    R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler handler, SslError error) {
            // Same handling as onReceivedError, with one addition: the handler is cancelled so
            // that the page with the certificate problem is not loaded.
            mHasCanceled = true;
            mCompleteData = true;
            pullRefreshFinish(false);

            // 证书无效时不继续加载，直接显示错误页
            handler.cancel();

            String errorHtml = "error.html";

            if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
                errorHtml = "error_night.html";
            }

            mView = view;
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                ErrorMessages.getErrorPage(mParent, errorHtml), "text/html", "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(
                    R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        // Always returns true, so the WebView never follows a link by itself; each branch decides
        // whether to ignore the link, hand it off or load it here.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("sms:") != -1) /* 发送短信 */
            {
                // Takes everything after the first "sms:" as the recipient part. For example, "x
                // sms:555?body=hi" becomes "smsto:555?body=hi". If no app can handle it, the link
                // is silently dropped.
                Uri smsUri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + "sms:".length()));
                Intent sendIt = new Intent(Intent.ACTION_SENDTO, smsUri);
                try {
                    mParent.startActivity(sendIt);
                } catch (ActivityNotFoundException e) {
                    // 没有可处理短信的应用
                }
            }
            else if (url.contains("tel:")) {
                /* 电话链接，不处理 */
            }
            else if (url.contains("about:blank")) {
                /* 空白页，不处理 */
            }
            else if (url.contains("http://m.mobilesite.example")) {
                /* 屏蔽该站点，显示错误页 */
                mNeedClearView = false;
                // mNeedClearView set to false above keeps mView on this error page even after the
                // following onPageFinished.
                String errorHtml = "error.html";

                if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
                    errorHtml = "error_night.html";
                }

                mView = view;
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                    ErrorMessages.getErrorPage(mParent, errorHtml), "text/html", "utf-8", null);
            }
            else if (!mIsNewsPaperChannel && !isTabUrl(url) && !url.contains(mUrl)) {

                // 非当前页面的链接在新页面中打开
                Intent intent = new Intent(mParent, CommonWebPage.class);
                // Outside the newspaper channel, a link that is neither a tab URL nor contains
                // mUrl opens in a separate CommonWebPage activity. For example, with mUrl
                // ".../sort.jsp", a link to ".../sort.jsp?page=2" stays here while
                // ".../book.jsp?id=1" opens the new screen.
                intent.putExtra("URL", url);
                mParent.startActivity(intent);
            } else {
                // Loads in place with cache allowed, which also replaces mUrl and re-arms the
                // timeout.
                loadUrl(url, false);
            }
            return true;
        }
    };

    /**
     * Receives three app broadcasts: a refresh request, a newspaper tab URL that has become
     * available, and the personal-page bind/unbind status.
     */
    private BroadcastReceiver mPersonPageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client".equals(action)) {
                // A login-triggered reload has already happened, so only the one-shot flag is
                // consumed.
                if (mWebView.mReloadedOnLogin) {
                    mWebView.mReloadedOnLogin = false;
                } else if (mWebView.sessionOut) {
                    // After a session timeout the page reloads the success URL with cookies
                    // cleared and without cache; with an empty success URL only the refresh flag
                    // remains for onResume.
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    if (mWebView.getSuccessUrl() != null
                            && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        mWebView.clearCookies(mParent);
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                } else {
                    // 清除webview的cache
                    mWebView.clearCache(true);
                    // Any other refresh request clears the cache and leaves the reload to the next
                    // onResume through mNeedRefresh.
                    mNeedRefresh = true;
                }
            } else if ("NEWSPAPER_TAB_URL_AVAILABLEcom.beldetix.client".equals(action)) {
                // Newspaper tab URLs can arrive after the page was set up; the URL is filled in
                // only if it is still empty, and it is loaded only if this tab's load has not been
                // cancelled.
                if (mIsNewsPaperChannel && (mUrl == null || mUrl.equalsIgnoreCase(""))) {
                    mUrl = NewspaperTabManager.getInstance(mParent).getCatalogId(
                            mBottomNavigationTabTag);
                    if (!mHasCanceled) {
                        loadUrl(mUrl, false);
                    }
                }
            }else if ("PERSONAL_PAGE_BIND_BROADCASTcom.beldetix.client".equals(action)){
                handleUnbindPayMsisn(intent);
            }
        }

        // The sender either asks for the loading hint or reports the end of the operation; the
        // page reloads only when the end report carries UNBIND_SUCCESS true.
        private void handleUnbindPayMsisn(Intent intent) {
            boolean showLoadingHint = intent.getBooleanExtra("showLoadingHint",
                    false);
            if (showLoadingHint) {
                showLoadingHint();
            } else {
                hideLoadingHint();
                // 解除绑定手机号成功，刷新页面
                boolean isUnBindSuccess = intent.getBooleanExtra("UNBIND_SUCCESS", false);
                if (isUnBindSuccess) {
                    refresh();
                }
            }
        }
    };

    /**
     * Safe to call whether or not a dialog exists; only a dialog that is currently showing is
     * dismissed.
     */
    final void dismissDialog() {
        if (mProgressAlertDialog != null && mProgressAlertDialog.isDialogShowing()) {
            mProgressAlertDialog.dismissDialog();
        }
    }

    /**
     * Update URL taken from the last successful update check and read by startUpgradeView.
     */
    String sendURL;

    /**
     * Cuts the URL at the first "&tokenid=", so every later parameter is dropped too. For example,
     * "a.jsp?x=1&tokenid=abc&y=2" gives "a.jsp?x=1". A URL without that text is returned
     * unchanged; null or an empty string gives null.
     */
    final String getUrlNoToken(String url) {
        int tokenPos = -1;
        String result = null;
        if (null != url && !url.equalsIgnoreCase("")) {
            tokenPos = url.indexOf("&tokenid=");
            if (tokenPos != -1) {
                result = url.substring(0, tokenPos);
            } else {
                result = url;
            }
        }
        return result;
    }

    /**
     * Action passed to LoginManager.login, which runs it after login and opens the recommend
     * screen in style 1.
     */
    LoginAction mRecommendAgent = new LoginAction() {

        @Override
        public void execute() {
            Intent intent = new Intent(mParent, RecommendBook.class);

            intent.putExtra("recommend_style", 1);

            mParent.startActivity(intent);

        }

    };

    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The clicked view's tag holds the menu action id as text; ids that no case lists do
            // nothing.
            switch (Integer.parseInt(view.getTag().toString())) {

                case 0:
                    if (TrackManager.enabled) {
                        startEventForRefresh(mChannelNavigationTagForCMTrack);
                        if (mIsPersonalChannel) {
                            startTrackOnEvent("my_menu_refresh", "");
                        }
                    }
                    mCenterMenuPanel.dismiss();
                    refresh();
                    break;

                case 2:
                    if (TrackManager.enabled) {
                        startEventForRecommend(mChannelNavigationTagForCMTrack);
                        if (mIsPersonalChannel) {
                            startTrackOnEvent("my_menu_recommend", "");
                        }
                    }
                    mCenterMenuPanel.dismiss();
                    LoginManager.login(mParent, mRecommendAgent);
                    break;

                case 32:
                case 33:
                    if (TrackManager.enabled) {
                        startEventForSwitchUser(mChannelNavigationTagForCMTrack);
                        if (mIsPersonalChannel) {
                            startTrackOnEvent("my_menu_switchUser", "");
                        }
                    }
                    mCenterMenuPanel.dismiss();
                    LoginManager.loginWithOption(mParent, LoginManager.getLoginOption());
                    break;

                // Toggles between the default and the night skin. The tracking event is chosen
                // from the night-theme preference before the switch, so it names the mode being
                // entered.
                case 46:
                    if (TrackManager.enabled) {
                        if (!ReaderPreferences.isNightTheme()) {
                            startEventForNight(mChannelNavigationTagForCMTrack);
                            if (mIsPersonalChannel) {
                                startTrackOnEvent("my_menu_night", "");
                            }
                        } else {
                            startEventForDay(mChannelNavigationTagForCMTrack);
                            if (mIsPersonalChannel) {
                                startTrackOnEvent("my_menu_day", "");
                            }
                        }
                    }
                    mCenterMenuPanel.dismiss();
                    // If the night skin is not installed, a download dialog for it appears and the
                    // skin stays unchanged.
                    if (!ThemeResources.checkSkin("com.ophone.reader.skin.night")) {
                        new PluginDownloadDialog("0101")
                            .showDialog(mParent.getSupportFragmentManager(), "dialog");
                        return;
                    }
                    if (ReaderPreferences.getSkinMode().equals("default")) {
                        if (ThemeResources.checkSkin("com.ophone.reader.skin.night")) {
                            ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                            mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                            ReaderPreferences.setNightTheme(true);

                        } else {
                            return;
                        }
                    }

                    else if (ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night")) {
                        // Switching back to default first calls checkSkin with an empty name, then
                        // resets the skin mode and tells other screens through the skin broadcast.
                        ThemeResources.checkSkin("");
                        ReaderPreferences.setSkinMode("default");
                        mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                        ReaderPreferences.setNightTheme(false);

                    }

                    // Persists the skin preferences; MainScreen then redraws its own resources.
                    ReaderPreferences.commit();

                    if (mParent instanceof MainScreen) {
                        ((MainScreen) mParent).updateUIResource();
                    }
                    break;

                case 85:
                    if (TrackManager.enabled) {
                        startEventForCheckRefresh(mChannelNavigationTagForCMTrack);
                        startTrackOnEvent("bs_menu_check_update", "");
                    }
                    mCenterMenuPanel.dismiss();
                    // With no connection, a toast is shown and neither the progress dialog nor the
                    // request starts.
                    if (!NetworkManager.getInstance(mParent).isConnected()) {
                        // 网络不通
                        Toast toast = Toast.makeText(mParent,
                                mParent.getString(R.string.network_error_hint),
                                Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    showProgressDialog();
                    // The presenter reports its result to mCheckUpdateHandler, which closes the
                    // progress dialog in every branch.
                    mCheckUpdatePresenter = new CheckUpdatePresenter(mParent,
                            mCheckUpdateHandler);
                    mCheckUpdatePresenter.sendWithArgs(null);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds a new non-cancelable dialog each time, so dismissDialog always acts on the latest
     * one.
     */
    final void showProgressDialog() {
        mProgressAlertDialog = new ProgressAlertDialog(mParent, false);
        mProgressAlertDialog.setDialogCancelable(false);
        mProgressAlertDialog.showDialog();
    }

    /**
     * msg.arg1 carries the update-check result code. Codes -1 and 7071 trigger the session retry
     * flow, -2 means the request failed, 7016 means no update, and 0 means success; any other
     * code closes the dialog with its message.
     */
    Handler mCheckUpdateHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // The code comes from an int, so it is never null and the checks compare decimal text
            // such as "7071".
            String code = String.valueOf(msg.arg1);
            if (code != null) {
                if (code.equalsIgnoreCase("-1") || code.equalsIgnoreCase("7071")) {
                    // 会话超时重做一次操作流程
                    dismissDialog();
                    // If old session dialogs were dismissed, this response ends here without
                    // opening another one.
                    if (SessionErrorDialog.dismissStaleDialogs(mParent)) {
                        return;
                    }
                    SessionErrorDialog mSessionErrorDialog = new SessionErrorDialog(mParent);
                    mSessionErrorDialog.handleSessionError(true, code, new ResendRequestListener() {

                        @Override
                        public void resendRequest(boolean isSuccess) {
                            if (isSuccess) {
                                showProgressDialog();
                                // The retry runs only after a successful session recovery and
                                // sends the same presenter's request again.
                                mCheckUpdatePresenter.sendWithArgs(null);
                            }
                        }
                    });
                } else if (code.equals("-2")) {
                    // 请求失败
                    dismissDialog();
                    Toast toast = Toast.makeText(mParent, ErrorMessages
                            .getErrorMessage(code), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (code.equalsIgnoreCase("7016")) {
                    dismissDialog();
                    String noUpdateMessage =
                        getResources().getString(R.string.help_abort_not_have_update);
                    Toast toast = Toast.makeText(mParent,
                            noUpdateMessage, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (code.equalsIgnoreCase("0")) {
                    // 检查升级成功
                    ResponseData data = (ResponseData) msg.obj;
                    if (data == null) {
                        dismissDialog();
                        return;
                    }
                    // A successful response without data or without an update URL only closes the
                    // dialog.
                    ResponseResult result = HttpStorageUtils.parseCheckUpdate(data);
                    sendURL = result.getUpdateUrl();
                    if (sendURL == null) {
                        dismissDialog();
                        return;
                    }
                    dismissDialog();
                    // Window type 1 is used for a required update and 3 for an optional one; both
                    // hand sendURL to UpgradeDialog.
                    if (result.isUpdateMust()) {
                        // 必须升级
                        startUpgradeView(1);
                    } else {
                        startUpgradeView(3);
                    }
                } else {
                    dismissDialog();
                    Toast.makeText(mParent, ErrorMessages.getMessage(code),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * initView must run before registerSkinView, because it creates the pull-refresh view and the
     * WebView that are registered.
     */
    public MainWebPage(SuperAbstractActivity parent) {
        super(parent, parent);
        mParent = parent;
        initData();
        initView();
        registerSkinView(mPullRefreshView);
        registerSkinView(mWebView);
    }

    private void initData() {
        // 广播接收，通知页面刷新
        IntentFilter filter = new IntentFilter();
        filter.addAction("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
        filter.addAction("NEWSPAPER_TAB_URL_AVAILABLEcom.beldetix.client");
        filter.addAction("PERSONAL_PAGE_BIND_BROADCASTcom.beldetix.client");
        mParent.registerReceiver(mPersonPageReceiver, filter);
        // Removes all WebView cookies in the process each time such a page is built.
        CookieManager.getInstance().removeAllCookie();
    }

    private void initView() {
        // The WebView's refreshView hook uses the same refresh path as the menu and pull gesture.
        mWebView = new JSWebView(mParent) {

            @Override
            protected void refreshView() {
                refresh();
            }
        };

        mWebView.setLayoutParams(
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setBackgroundColor(ThemeResources.getColor(
                R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);

        // WebView和进度条
        FrameLayout layout = new FrameLayout(mParent);
        // -1 is the value of MATCH_PARENT for both dimensions.
        layout.setLayoutParams(new FrameLayout.LayoutParams(-1,
            -1));
        // The progress bar is added after the WebView, so in the FrameLayout it is drawn on top of
        // the page.
        mProgressBar = new ProgressBarImplBlock(mParent, mWebView);
        layout.addView(mWebView);
        layout.addView(mProgressBar.getProgressBar());

        // 设置统计用的JS接口
        TrackManager.getInstance();

        if (TrackManager.enabled) {
            CPlusBJsInterface cmWebTrackJsInterface = new CPlusBJsInterface(mParent,
                    mWebView, mProgressBar.mWebChromeClient);
        }

        // The pull-refresh view wraps the layout and calls back pullRefreshStart on this page.
        mPullRefreshView = new PullRefreshView(mParent, layout, mWebView, this);
        addView(mPullRefreshView);
    }

    /**
     * A tab link is recognised only by the "ftl_isTab=1" marker anywhere in the URL.
     */
    final boolean isTabUrl(String url) {
        return url.contains("ftl_isTab=1");
    }

    /**
     * On Wi-Fi the first-visit flag is set without a message; on other networks a toast appears
     * once, and the flag set afterwards keeps it from returning.
     */
    final void listenNotice() {
        if (NetworkManager.getInstance(mParent).getNetworkType() == NetworkType.WIFI) {
            ReaderPreferences.setFirstInListenbookChannel(true);
            ReaderPreferences.commit();
        } else if (!ReaderPreferences.isFirstInListenbookChannel()) {
            Toast.makeText(mParent, R.string.toast_first_in_listenbook_channel, Toast.LENGTH_LONG)
                .show();
            ReaderPreferences.setFirstInListenbookChannel(true);
            ReaderPreferences.commit();
        }
    }

    /**
     * The timer is armed before the flags are reset so that even a load that reports nothing times
     * out. startTimeoutTimer does nothing if a timer is pending, so the 45 seconds count from the
     * oldest unfinished load.
     */
    final void loadUrl(String url, boolean clearSessionCachedData) {
        if (null == mWebView) {
            return;
        }
        startTimeoutTimer();
        mHasCanceled = false;
        mNeedRefresh = false;
        if (mIsPersonalChannel) {
            try {
                // If rewriting the personal-page URL throws, the exception is printed and the
                // unmodified URL is loaded.
                url = JSWebView.updatePersonalPageUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mUrl = url;

        if (clearSessionCachedData) {
            // The clear-session script runs in the page that is still loaded, before the new URL
            // replaces it, and the cache is then bypassed for this load.
            mWebView.loadUrl("javascript:clearSessionStorage()");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(url);
    }

    final void onKVEventEnd(String keyName, String value) {
        TrackManager.getInstance().onKVEventEnd(mParent, keyName, value);
    }

    /**
     * Attaches the current network state to each timing event under the key "netState".
     */
    final void onKVEventStart(String keyName, String value) {
        String netState = NetworkManager.getNetworkState();
        AppLogger.error("TrackLog", netState);
        HashMap<String, String> modeMap = new HashMap<String, String>();
        modeMap.put("netState", netState);
        TrackManager.getInstance().onKVEventStart(mParent, keyName, value, modeMap);
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so that no pending timeout touches the WebView while it is
        // being destroyed.
        stopTimeoutTimer();
        if (mPersonPageReceiver != null) {
            // The field is set to null after unregistering so that a second onDestroy does not
            // unregister again.
            mParent.unregisterReceiver(mPersonPageReceiver);
            mPersonPageReceiver = null;
        }
        if (mWebView != null) {
            JSWebView.clearHTTPCache();
            mWebView.clearCookies(mParent);
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The enable and disable calls are static WebView methods and affect the whole process,
        // not only this page.
        WebView.disablePlatformNotifications();
    }

    /**
     * After the hint and notifications are set, a pending refresh reloads without cache; otherwise
     * a cancelled load reloads from cache. A tab shown for the first time has mHasCanceled true
     * from its default map, so it loads here.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideCancelView();
        if (mCompleteData) {
            hideLogionLoadingHintView();
        } else {
            showLogionLoadingHintView();
        }
        WebView.enablePlatformNotifications();
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean handleResult(int resultCode) {
        return false;
    }

    /**
     * Called by the WebView callbacks with false for error pages and true for finished loads,
     * which ends the pull-to-refresh animation.
     */
    public void pullRefreshFinish(boolean success) {
        if (mPullRefreshView != null) {
            mPullRefreshView.onRefreshComplete(success);
        }
    }

    @Override
    public void pullRefreshStart() {
        refresh();
    }

    /**
     * mNeedClearView is reset so that, after the blocked-site page, the next finished load clears
     * mView again.
     */
    @Override
    public void refresh() {
        // 刷新前清除缓存和sessionStorage数据
        mNeedClearView = true;
        loadUrl(mUrl, true);
    }

    /**
     * Saves this tab's state under its data map. mHasCanceled is always stored as true, so
     * returning to the tab reloads it, and the URL saved is the tab's starting URL, not the page
     * reached by in-place navigation.
     */
    @Override
    public void savePageVariables() {
        super.savePageVariables();
        HashMap map = new HashMap();
        map.put(VARIABLE_TAG_HAS_CANCELED, true);
        map.put(VARIABLE_TAG_NEED_REFRESH, mNeedRefresh);
        if (mIsNewsPaperChannel) {
            map.put(VARIABLE_TAG_URL, NewspaperTabManager.getInstance(mParent)
                    .getCatalogId(mBottomNavigationTabTag));
        } else {
            map.put(VARIABLE_TAG_URL, mDataMap.get("TOP_NAVIGATION_VIEW"));
        }
        // The key is the data map itself; HashMap keys compare by content, so a later data map
        // with equal entries finds this state.
        mTabVariablesMap.put(mDataMap, map);
    }

    @Override
    public void sendRequest() {
    }

    /**
     * Derives the channel flags from CHANNEL_NAVIGATION_VIEW: "6" is the newspaper channel, "5"
     * the listening channel and "CHANNEL_TAG_MYSPACE" the personal channel. It then restores saved
     * state or creates defaults.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public void updatePageVariables(HashMap dataMap) {
        super.updatePageVariables(dataMap);
        if (null == mParent) {
            return;
        }
        mDataMap = dataMap;
        mBottomNavigationTabTag = (String) mDataMap.get("BOTTOM_NAVIGATION_VIEW");
        mChannelNavigationTagForCMTrack = (String) mDataMap.get("CHANNEL_NAVIGATION_VIEW");

        mIsNewsPaperChannel = "6".equals((String) mDataMap
                .get("CHANNEL_NAVIGATION_VIEW"));
        mIsListeningChannel = "5".equals((String) mDataMap
                .get("CHANNEL_NAVIGATION_VIEW"));
        mIsPersonalChannel = "CHANNEL_TAG_MYSPACE".equals((String) mDataMap.get("CHANNEL_NAVIGATION_VIEW"));

        HashMap map = (HashMap) mTabVariablesMap.get(mDataMap);
        if (null == map) {
            map = new HashMap();
            map.put(VARIABLE_TAG_HAS_CANCELED, true);
            map.put(VARIABLE_TAG_NEED_REFRESH, false);
            if (mIsNewsPaperChannel) {
                map.put(VARIABLE_TAG_URL, NewspaperTabManager.getInstance(mParent)
                        .getCatalogId(mBottomNavigationTabTag));
            } else {
                map.put(VARIABLE_TAG_URL, mDataMap.get("TOP_NAVIGATION_VIEW"));
            }
        }

        // The stored values were put in as Boolean and String, so these casts match whether the
        // map was saved or just created.
        mHasCanceled = (Boolean) map.get(VARIABLE_TAG_HAS_CANCELED);
        mNeedRefresh = (Boolean) map.get(VARIABLE_TAG_NEED_REFRESH);
        mUrl = (String) map.get(VARIABLE_TAG_URL);

        // An empty newspaper URL is requested again from NewspaperTabManager; it may still be
        // empty until the URL-available broadcast arrives.
        if ("".equalsIgnoreCase(mUrl) && mIsNewsPaperChannel) {
            mUrl = NewspaperTabManager.getInstance(mParent).getCatalogId(mBottomNavigationTabTag);
        }
    }

    private void registerSkinView(SkinUpdatable view) {
        mSkinViewList.add(view);
    }

    /**
     * Redraws a visible error page in the matching skin and then passes the skin update to every
     * registered view, skipping null entries.
     */
    @Override
    public void updateUIResource() {
        String errorHtml = "error.html";
        if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night")) {
            errorHtml = "error_night.html";
        }
        if (null != mView) {
            mView.loadDataWithBaseURL("file:///android_asset/error.html",
                ErrorMessages.getErrorPage(mParent, errorHtml), "text/html", "utf-8", null);
        }
        Iterator iterator = mSkinViewList.iterator();
        while (iterator.hasNext()) {
            SkinUpdatable view = (SkinUpdatable) iterator.next();
            if (null != view) {
                view.updateUIResource();
            }
        }
    }

    /**
     * A menu-key press is consumed and opens the popup panel; the menu-key release and all other
     * keys go to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (TrackManager.enabled) {
                    startEventForClickMenu(mChannelNavigationTagForCMTrack);
                    if (mIsPersonalChannel) {
                        startTrackOnEvent("my_click_menu", "");
                    }
                }
                setCenterMenuPanel();
                if (mCenterMenuPanel.getParent() == null) {
                    windowManager.addView(mCenterMenuPanel, layoutParams);
                }
                return result;
            }
        }
        result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * The first check sets the old panel to null, so a new panel is always built. The menu id
     * depends on login option and skin. Example: logged out with the night skin gives 80; logged
     * in with the default skin keeps 75.
     */
    private void setCenterMenuPanel() {
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel = null;
        }

        if (mCenterMenuPanel == null) {
            int tag = 75;
            switch (LoginManager.getLoginOption()) {
                case OPTION_LOGIN:
                    if (!ReaderPreferences.getSkinMode().equals("default")) {
                        tag = 79;
                    }
                    break;
                case OPTION_LOGOUT:
                    tag = 76;
                    if (!ReaderPreferences.getSkinMode().equals("default")) {
                        tag = 80;
                    }
                    break;
                default:
                    break;
            }
            mCenterMenuItem = new ToolbarMenu();
            mCenterMenuItem.loadMenu(tag);

            mCenterMenuPanel = new PopupMenuPanel(mParent, mCenterMenuItem
                    .getIcons(), mCenterMenuItem.getTitles(), mCenterMenuItem
                    .getActionIds());
            mCenterMenuPanel.setVisibility(View.VISIBLE);

            switch (LoginManager.getLoginOption()) {
                case OPTION_LOGIN:
                    mCenterMenuPanel.setMenuMode(1);
                    break;
                case OPTION_LOGOUT:
                    mCenterMenuPanel.setMenuMode(1);
                    break;
                default:
                    break;
            }

            windowManager = mParent.getWindowManager();
            mCenterMenuPanel.attachToWindow(windowManager);
            // Width comes from the panel and height wraps its content; the panel is placed at the
            // bottom centre as an application panel with a transparent pixel format.
            layoutParams = new WindowManager.LayoutParams(
                    mCenterMenuPanel.getMenuWidth(mParent),
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER,
                    android.graphics.PixelFormat.TRANSPARENT);
            layoutParams.gravity = android.view.Gravity.BOTTOM
                    | android.view.Gravity.CENTER;
            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
        }
    }

    /**
     * Broadcasts the page title together with the tab's channel and bottom-navigation tags, so the
     * main screen can update the title for that tab.
     */
    final void setTopTitle(String topTitle) {
        Intent mainScreenIntent = new Intent("MAIN_SCREEN_TOP_TITLE_UPDATEcom.beldetix.client");
        mainScreenIntent.putExtra("CHANNEL_NAVIGATION_VIEW",
                (String) mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        mainScreenIntent.putExtra("BOTTOM_NAVIGATION_VIEW",
                (String) mDataMap.get("BOTTOM_NAVIGATION_VIEW"));
        mainScreenIntent.putExtra("TOP_TITLE_VIEW", topTitle);
        mParent.sendBroadcast(mainScreenIntent);
    }

    /**
     * Holds the name of the last menu tracking event sent by the startEventFor methods.
     */
    private String event;

    /**
     * Channel tags 1, 2, 3, 5, 6 and 7 each choose their own event name; any other parsed value,
     * including the -1 default, sends nothing.
     */
    final void startEventForCheckRefresh(String channelNavigationTag) {
        final int channelType = StringUtils.parseIntOrDefault(channelNavigationTag, -1);

        switch (channelType) {
            case 1: // 书城
                event = "booktown_booM_check_refresh";
                startTrackOnEvent(event, "");
                break;
            case 3:// 报刊
                event = "booktown_magM_check_refresh";
                startTrackOnEvent(event, "");
                break;
            case 2:// 漫画
                event = "booktown_comM_check_refresh";
                startTrackOnEvent(event, "");
                break;
            case 5:// 听书
                event = "booktown_lisM_check_refresh";
                startTrackOnEvent(event, "");
                break;
            case 6: // 彩信
                event = "booktown_mnpM_check_refresh";
                startTrackOnEvent(event, "");
                break;
            case 7: // 图片
                event = "booktown_imaM_check_refresh";
                startTrackOnEvent(event, "");
                break;
            default:
                break;
        }
    }

    /* Menu键 */
    private void startEventForClickMenu(String channelNavigationTag) {
        final int channelType = StringUtils.parseIntOrDefault(channelNavigationTag, -1);

        switch (channelType) {
            case 1: // 书城
                event = "booktown_boo_cMenu";
                startTrackOnEvent(event, "");
                break;
            case 3:// 报刊
                event = "booktown_mag_cMenu";
                startTrackOnEvent(event, "");
                break;
            case 2:// 漫画
                event = "booktown_com_cMenu";
                startTrackOnEvent(event, "");
                break;
            case 5:// 听书
                event = "booktown_lis_cMenu";
                startTrackOnEvent(event, "");
                break;
            case 6: // 彩信
                event = "booktown_mnp_cMenu";
                startTrackOnEvent(event, "");
                break;
            case 7: // 图片
                event = "booktown_ima_cMenu";
                startTrackOnEvent(event, "");
                break;
            default:
                break;
        }
    }

    /**
     * Reports the switch to day mode for the channel tags 1, 2, 3, 5, 6 and 7; other tags send
     * nothing.
     */
    final void startEventForDay(String channelNavigationTag) {
        final int channelType = StringUtils.parseIntOrDefault(channelNavigationTag, -1);

        switch (channelType) {
            case 1: // 书城
                event = "booktown_booM_day";
                startTrackOnEvent(event, "");
                break;
            case 3:// 报刊
                event = "booktown_magM_day";
                startTrackOnEvent(event, "");
                break;
            case 2:// 漫画
                event = "booktown_comM_day";
                startTrackOnEvent(event, "");
                break;
            case 5:// 听书
                event = "booktown_lisM_day";
                startTrackOnEvent(event, "");
                break;
            case 6: // 彩信
                event = "booktown_mnpM_day";
                startTrackOnEvent(event, "");
                break;
            case 7: // 图片
                event = "booktown_imaM_day";
                startTrackOnEvent(event, "");
                break;
            default:
                break;
        }
    }

    /**
     * Reports the switch to night mode, using the same channel mapping as startEventForDay.
     */
    final void startEventForNight(String channelNavigationTag) {
        final int channelType = StringUtils.parseIntOrDefault(channelNavigationTag, -1);

        switch (channelType) {
            case 1: // 书城
                event = "booktown_booM_night";
                startTrackOnEvent(event, "");
                break;
            case 3:// 报刊
                event = "booktown_magM_night";
                startTrackOnEvent(event, "");
                break;
            case 2:// 漫画
                event = "booktown_comM_night";
                startTrackOnEvent(event, "");
                break;
            case 5:// 听书
                event = "booktown_lisM_night";
                startTrackOnEvent(event, "");
                break;
            case 6: // 彩信
                event = "booktown_mnpM_night";
                startTrackOnEvent(event, "");
                break;
            case 7: // 图片
                event = "booktown_imaM_night";
                startTrackOnEvent(event, "");
                break;
            default:
                break;
        }
    }

    /**
     * Reports the recommend menu action for the channel; it is called before the login step that
     * opens the recommend screen.
     */
    final void startEventForRecommend(String channelNavigationTag) {
        final int channelType = StringUtils.parseIntOrDefault(channelNavigationTag, -1);

        switch (channelType) {
            case 1: // 书城
                event = "booktown_booM_recom";
                startTrackOnEvent(event, "");
                break;
            case 3:// 报刊
                event = "booktown_magM_recom";
                startTrackOnEvent(event, "");
                break;
            case 2:// 漫画
                event = "booktown_comM_recom";
                startTrackOnEvent(event, "");
                break;
            case 5:// 听书
                event = "booktown_lisM_recom";
                startTrackOnEvent(event, "");
                break;
            case 6: // 彩信
                event = "booktown_mnpM_recom";
                startTrackOnEvent(event, "");
                break;
            case 7: // 图片
                event = "booktown_imaM_recom";
                startTrackOnEvent(event, "");
                break;
            default:
                break;
        }
    }

    /**
     * Reports the refresh menu action for the channel; the pull-to-refresh gesture does not send
     * this event.
     */
    final void startEventForRefresh(String channelNavigationTag) {
        final int channelType = StringUtils.parseIntOrDefault(channelNavigationTag, -1);
        switch (channelType) {
            case 1: // 书城
                event = "booktown_booM_refre";
                startTrackOnEvent(event, "");
                break;
            case 3:// 报刊
                event = "booktown_magM_refre";
                startTrackOnEvent(event, "");
                break;
            case 2:// 漫画
                event = "booktown_comM_refre";
                startTrackOnEvent(event, "");
                break;
            case 5:// 听书
                event = "booktown_lisM_refre";
                startTrackOnEvent(event, "");
                break;
            case 6: // 彩信
                event = "booktown_mnpM_refre";
                startTrackOnEvent(event, "");
                break;
            case 7: // 图片
                event = "booktown_imaM_refre";
                startTrackOnEvent(event, "");
                break;
            default:
                break;
        }
    }

    /**
     * Reports the switch-user menu action, which handles both menu ids 32 and 33.
     */
    final void startEventForSwitchUser(String channelNavigationTag) {
        final int channelType = StringUtils.parseIntOrDefault(channelNavigationTag, -1);
        switch (channelType) {
            case 1: // 书城
                event = "booktown_booM_sUser";
                startTrackOnEvent(event, "");
                break;
            case 3:// 报刊
                event = "booktown_magM_sUser";
                startTrackOnEvent(event, "");
                break;
            case 2:// 漫画
                event = "booktown_comM_sUser";
                startTrackOnEvent(event, "");
                break;
            case 5:// 听书
                event = "booktown_lisM_sUser";
                startTrackOnEvent(event, "");
                break;
            case 6: // 彩信
                event = "booktown_mnpM_sUser";
                startTrackOnEvent(event, "");
                break;
            case 7: // 图片
                event = "booktown_imaM_sUser";
                startTrackOnEvent(event, "");
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized on the page, the same lock TimeoutTask takes; a new Timer and task are
     * scheduled only when none is pending.
     */
    final synchronized void startTimeoutTimer() {
        if (null == mTimer) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * Sends a single rate event; every caller in this page passes an empty value.
     */
    final void startTrackOnEvent(String keyName, String value) {
        TrackManager.getInstance().onEvent(mParent, keyName, value);
    }

    /**
     * Opens the upgrade screen with the given window type and the URL stored by the last
     * successful check.
     */
    final void startUpgradeView(int windowType) {
        Intent intent = new Intent(mParent, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.WINDOW_TYPE, windowType);
        intent.putExtra("update_url", sendURL);
        mParent.startActivity(intent);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is set to null and startTimeoutTimer
     * creates a new one next time; purge removes the cancelled task.
     */
    final synchronized void stopTimeoutTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Holds the page through a weak reference so that a pending timer does not keep the page in
     * memory.
     */
    private static class TimeoutTask extends TimerTask {
        WeakReference mMainWebPageRef;

        public TimeoutTask(MainWebPage mainWebPage) {
            mMainWebPageRef = new WeakReference(mainWebPage);
        }

        @Override
        public void run() {
            MainWebPage mainWebPage = (MainWebPage) mMainWebPageRef.get();
            if (null != mainWebPage) {
                // WebView calls must not run on the Timer thread, so the work is posted to
                // mTimeoutHandler. That handler was created with the looper of the thread that
                // built the page.
                // Cancelling the Timer from inside its own task is allowed. The current run
                // finishes, and a new timer can then be started by the next load.
                synchronized (mainWebPage) {
                    // Acts only if this task is still the page's current one and its timer is
                    // still running, so a task from an earlier load does not cut off a newer load.
                    if (mainWebPage.mTimeoutTask == this && mainWebPage.mTimer != null) {
                        mainWebPage.stopTimeoutTimer();
                        mainWebPage.mTimeoutHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }
}
