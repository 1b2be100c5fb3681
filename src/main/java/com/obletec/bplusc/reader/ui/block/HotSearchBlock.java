/*
 * Builds the hot-search screen: a search box on top and ten floating labels that show randomly
 * picked hot content, authors or keywords. loadHotSearch either sends a network request through
 * HotSearchInfoPresenter or parses the cached document into keywordItems, authorList and
 * contentList, and fillHotData then samples ten entries of each into parallel string arrays.
 * startAnimation binds those texts to the ten TextViews and starts a HotSearchAnimator, whose
 * messages come back through handleMessage on the handler and move each label by its step value.
 * onResume resets the mode to hot content, redraws, and requests data only when none is held and
 * no request is outstanding.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.HotSearchInfoPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.getHotSearchInfo;
import com.obletec.bplusc.reader.pager.PageIndicatorView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenBaseView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/***************************************************************************
 * <p>
 * Description:热点搜索内容视图
 */
public class HotSearchBlock extends MainScreenBaseView implements Handler.Callback
{
    
    /**
     * 当前实例
     */
    private static HotSearchBlock instance;

    private LinearLayout  rootView;                          // 视图
    private LinearLayout  searchLayout;                      // 搜索框容器
    private WindowManager windowManager;                     // 窗口管理器

    private PageIndicatorView indicator;

    private LayoutInflater                layoutInflater;                 // 布局加载器
    public SearchBlockView searchView;
    /**
     * Result of gestureLibrary.load() in initUI; false when the raw gesture resource could not be
     * loaded.
     */
    boolean                       gestureLoaded       = false;
    /**
     * Appended to requestQueue each time a network request is sent, and used as the search view's
     * id unless channelId is "47".
     */
    private String                        currentId           = "0";        // block的唯一标识ID
    public String channelId = null;

    SuperAbstractActivity             activity;                           // 界面
    /**
     * Labels longer than this many characters are cut by truncateText and end with an ellipsis.
     */
    private final int                 maxLabelLength      = 5;            // 关键字长度
    // 页面loading状态
    private final int                 stateCount          = 2;

    /* 热点搜索数据 */
    private final int                 itemCount           = 10;           // 热点内容数目
    /**
     * The four arrays are parallel to the ten label slots and each holds itemCount entries;
     * keywordCodes[i] is the code of keywordTexts[i] because fillHotData reads both from the same
     * keyword item.
     */
    String[]                contentTexts;                       // 热点搜索标签
    private String[]                authorTexts;                        // 按照作者搜索标签
    private String[]                keywordTexts;                  // 热点搜索关键词
    private String[]                keywordCodes;                       // 热点搜索关键词对应的code

    /* 搜索类型信息 */
    public int                  searchMode          = 0;

    /* 旋转吧控件相关变量信息 */
    private HotSearchAnimator       animationThread;                    // 热点搜索动画线程
    /**
     * Built in initState with this block as its callback, on the looper of the thread that runs
     * the constructor, so animator messages are handled by handleMessage on that thread.
     */
    private Handler                 handler;                            // 热点搜索动画处理器
    

    private boolean                 backPressed = false;                 // 是否按返回键
    /**
     * Gate for starting a new animator: true after initState and again only when handleMessage
     * sees the final step (time equal to stepWidth); every intermediate message clears it.
     */
    boolean animationRunning = false;  // 控制旋转吧动画线程

    boolean                 refreshEnabledFlag = true;
    /**
     * Set by HotSearchHintCallback.markNeedsRefresh and cleared at the start of every
     * loadHotSearch.
     */
    boolean                 needsRefreshFlag   = false;

    /**
     * Default and error marker; also the initial loadState.
     */
    private final static int DEFAULT_VAL      = -1;               // 默认错误值
    
    /**
     * One tenth of the screen width in pixels, recomputed in handleMessage; a message whose time
     * equals this value marks the last animation step.
     */
    int stepWidth;// 显示屏幕分10份

    private ToolbarMenu                   toolbarMenu;                        // 设置菜单
    CenterMenuPanel               popupView;   
    private WindowManager.LayoutParams    popupLayoutParams;                  // 菜单布局
    public RelativeLayout searchContainer;
    private RelativeLayout                tabTitleContainer;
    private TextView                      tabTitle;
    private LinearLayout                 tabBackground;
    

    /**
     * Menu id passed to ToolbarMenu.loadMenu, set from the login option in createPopupView.
     */
    private int                           loginOption;                        // 登录

    /************************************* 变量定义 *************************************/
    private int   randomSeed;                           // 随机数种子
    /**
     * Chosen at random in startAnimation as 0 or 1; it selects the color table in
     * setAnimationColor and the path set used for positions.
     */
    int   layoutVariant;                       // 页面布局，0表示样式0，1表示样式1
    // 旋转吧控件相关变量信息
    private TextView animationView1; // 分别为动画类型不同动画时绑定的TextView
    private TextView animationView2;
    private TextView animationView3;
    private TextView animationView4;
    private TextView animationView5;
    private TextView animationView6;
    private TextView animationView7;
    private TextView animationView8;
    private TextView animationView9;
    private TextView animationView10;
    /**
     * Four theme colors filled by updateUIResource and indexed 0 to 3 by setAnimationColor.
     */
    private int[] textColors;

    // 横竖屏获取当前屏幕宽度
    DisplayMetrics displayMetrics;

    private GestureOverlayView gestureView;
    GestureLibrary gestureLibrary;
    /**
     * Lists taken from the last successful parse: keywordItems holds HotKeywordItem entries and
     * the other two hold strings. A null keywordItems means no data yet and lets onResume send a
     * request.
     */
    ArrayList keywordItems;
    ArrayList authorList;
    ArrayList contentList;
    /**
     * Last parse result; null after a failed parse and after releaseResources.
     */
    CatalogClickListener searchResult;

    /**
     * Load state: -1 before any load, 2 while a network request is outstanding, 1 after a failed
     * parse and 0 after data was shown.
     */
    int loadState;

    /**
     * Passed to HotSearchInfoPresenter as the handler for the hot-search request sent by
     * loadHotSearch(true).
     */
    private Handler requestHandler = new HotSearchRequestHandler(this); // 请求接口交互
    /**
     * Gets currentId appended for every request sent.
     */
    LinkedList requestQueue;   // 请求blockId集合

    // ////////////////////////////////////////////////////////////////////////////
    // ///////////////////////// 初始化 ///////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////

    public HotSearchBlock(SuperAbstractActivity context, HashMap blockItem)
    {
        super(context, context);

        requestQueue = new LinkedList();

        // 实例加载布局
        activity = context;
        // initState must run before initUI, because initUI inflates the layout with the inflater
        // created there.
        initState();

        initUI();
    }

    /**
     * Created during field initialization, before the constructor body runs, so it is ready
     * whenever loadHotSearch shows the hint.
     */
    private ErrorCallback loadingHintCallback = new HotSearchHintCallback(
            HotSearchBlock.this);

    // 初始化状态
    private void initState()
    {
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Screen metrics are read once here; handleMessage derives stepWidth and the half width
        // from widthPixels.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Static handle to the newest block; onDestroy clears it.
        instance = this;
        // Allows the first startAnimation call to launch an animator.
        animationRunning = true;
        ReaderPreferences.load(activity);
        contentTexts = new String[itemCount];
        authorTexts = new String[itemCount];
        keywordTexts = new String[itemCount];
        keywordCodes = new String[itemCount];

        loadState = DEFAULT_VAL;
        handler = new Handler(this); // 动画UI更新
    }

    // 初始化 UI. Block界面布局大类型为旋转吧.
    private void initUI()
    {
        // 加载旋转吧界面
        rootView = (LinearLayout) layoutInflater
                .inflate(R.layout.search_main, null);

        // 搜索views
        if ((channelId != null) && (channelId.equalsIgnoreCase("47"))) // 表示从书店进入搜索页，更新下id
        {
            // Id "47" is used when the block was entered from the bookstore; otherwise the block's
            // own currentId.
            searchView = new SearchBlockView(activity, "47",
                    "SearchMainView");
        } else {
            searchView = new SearchBlockView(activity, currentId,
                    "SearchMainView");
        }

        searchView.keyWordEdit.setText("");
        searchLayout = (LinearLayout) rootView.findViewById(R.id.llay_search_main);
        // The search block's own frame holds its view until this screen takes it.
        ((ViewGroup) searchView.getRootView().getParent()).removeView(searchView.getRootView());
        // Android refuses to add a view that still has a parent, so the removal above must come
        // first; index 0 puts the search box before the layout's other children.
        searchLayout.addView(searchView.getRootView(), 0);

        indicator = (PageIndicatorView) rootView
                .findViewById(R.id.search_radiation_indictor);

        // Three pages here; onResume later sets one page and hides the indicator.
        indicator.setPageCount(3);
        searchContainer = (RelativeLayout) rootView
                .findViewById(R.id.flay_search_container);

        gestureView = (GestureOverlayView) rootView
                .findViewById(R.id.search_gesture_view);
        gestureLibrary = GestureLibraries.fromRawResource(activity,
                R.raw.gestures);
        // Records whether the gesture set loaded; the gesture listener is attached either way.
        gestureLoaded = gestureLibrary.load();
        gestureView.addOnGesturePerformedListener(new HotSearchGestureListener(this));
        // Gestures are recognized, but their strokes are not drawn.
        gestureView.setGestureVisible(false);

        this.addView(rootView);

        // 更新UI资源
        updateUIResource();

    }

    // 为true时发起网络请求；否则解析本地缓存并刷新界面
    final void loadHotSearch(boolean onlyFetchData)
    {
        // Any pending refresh request from the hint is consumed by this load.
        needsRefreshFlag = false;
        // Reads the stored hot-search document; null when no response was cached.
        ResponseData document = HttpStorageUtils.loadDocument(
                getHotSearchInfo.class, null);

        boolean hasCache = (document != null) ? true : false;
        // The hint shows in every case except a network fetch while a cache exists. Without a
        // cache it always shows, and a cache parse shows it until the parse succeeds.
        if (!hasCache) // 无缓存时，显示特殊图标
        {
            showLoadingHint(loadingHintCallback);
        } else {
            if (!onlyFetchData) {
                showLoadingHint(loadingHintCallback);
            }
        }

        if (onlyFetchData) // 发起网络请求
        {
            // State 2 stops onResume from sending a second request while this one is outstanding.
            loadState = 2;
            // 设置参数
            Bundle bundle = new Bundle();
            // The bundle is empty, so the request carries no parameters; the reply goes to
            // requestHandler.
            new HotSearchInfoPresenter(activity, requestHandler).sendRequest(bundle);

            requestQueue.add(currentId); // 将请求队列添加blockId

        } else // 解析本地缓存
        {
            // Parsing happens only on the cache path, so a fetch leaves the displayed lists
            // unchanged until the next parse.
            searchResult = HotSearchDataManager.getInstance().parse(document);

            if (searchResult == null) {
                // A null parse result marks failure (state 1) and leaves the hint up and the old
                // lists in place.
                markLoadFailed();
            } else {
                keywordItems = searchResult.getKeywordItems();
                authorList = searchResult.getAuthorList();
                contentList = searchResult.getContentList();
                // On success the lists are replaced, the hint is hidden, ten entries are sampled
                // and the animation is restarted before state 0 is recorded.
                hideLoadingHint();
                fillHotData();
                startAnimation();
                loadState = 0;
            }
        }
    }

    final void markLoadFailed()
    {
        loadState = 1;

    }

    /**
     * 随机选取热门关键字、热点内容与作者，填入各标签文字
     * */
    final void fillHotData()
    {
        // All three lists must be present; otherwise the arrays keep their previous values (null
        // before the first load).
        if (keywordItems != null && contentList != null && authorList != null) {
            // 关键字
            int[] randomVals = RandomUtil.randomIndices(itemCount, keywordItems
                    .size()); // 序列位置
            // randomVals supplies itemCount indices into the keyword list; slot i takes the
            // keyword and the code at randomVals[i], so each pair stays together.
            for (int i = 0; i < itemCount; i++) {
                keywordTexts[i] = ((HotKeywordItem) keywordItems
                        .get(randomVals[i])).getKeyword();
                keywordCodes[i] = ((HotKeywordItem) keywordItems
                        .get(randomVals[i])).getCode();
            }

            // 热点内容
            randomVals = RandomUtil.randomIndices(itemCount,
                    contentList.size());
            // Same sampling for content strings, with fresh indices drawn against the content list
            // size.
            for (int i = 0; i < itemCount; i++) {
                contentTexts[i] = (String) contentList.get(randomVals[i]);
            }

            // 作者
            randomVals = RandomUtil.randomIndices(itemCount,
                    authorList.size());
            for (int i = 0; i < itemCount; i++) {
                authorTexts[i] = (String) authorList.get(randomVals[i]);
            }

        }

    }

    /** The hot word shown at that place in the current list (content, authors or keywords). */
    final String hotWordAt(int position)
    {
        // Mode 1 picks authors, mode 2 picks keywords, and any other value picks content. For
        // example, mode 2 with position 3 returns keywordTexts[3], while position 10 or -1 returns
        // null.
        String[] texts = searchMode == 1 ? authorTexts : searchMode == 2 ? keywordTexts : contentTexts;
        return position >= 0 && position < texts.length ? texts[position] : null;
    }

    /**
     * 开启动画线程，更新标题
     * */
    final void startAnimation()
    {
        /* 旋转吧动画效果 */
        findAnimationViews(); // 绑定动画控件
        // A new animator starts only while the flag is set: after initState, or once handleMessage
        // has seen a final-step message.
        if (animationRunning) {
            // randomSeed is 0 to 99, so layoutVariant is 0 or 1; for example, seed 37 gives
            // variant 1.
            randomSeed = (int) (Math.random() * 100); // 随机数种子
            layoutVariant = randomSeed % 2; // 页面布局，0表示样式0，1表示样式1
            animationThread = new HotSearchAnimator(this, handler, 0);

            animationThread.start();
        }

        /* 切换界面右上角. */
        if (searchMode == 0) {
            // Modes 0 and 1 set the tab title and indicator page; mode 2 leaves both as they were.
            tabTitle.setText(activity.getString(R.string.hotcontent));
            indicator.setCurrentPage(0);
        } else if (searchMode == 1) {
            tabTitle.setText(activity.getString(R.string.hotauthor));
            indicator.setCurrentPage(1);
        }
        
        if(tabBackground != null) {
            tabBackground.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_tab_bg));
        }

    }

    private void createPopupView() {
        // Any previous panel reference is dropped, so each call builds a fresh menu panel.
        if (popupView != null) {
            popupView = null;
        }

        if (popupView == null) {
            // OPTION_LOGIN selects menu set 68 and OPTION_LOGOUT selects 69; any other option
            // leaves loginOption unchanged, 0 if it was never set.
            switch (LoginHelper.getLoginOption()) {
                case OPTION_LOGIN:
                    loginOption = 68;
                    break;
                case OPTION_LOGOUT:
                    loginOption = 69;
                    break;
                default:
                    break;
            }

            toolbarMenu = new ToolbarMenu();
            toolbarMenu.loadMenu(loginOption);
            popupView = new CenterMenuPanel(activity,
                    toolbarMenu.getIcons(), toolbarMenu.getTitles(),
                    toolbarMenu.getActionIds());
            popupView.setVisibility(View.VISIBLE);
            // Both options start with the first item selected.
            switch (LoginHelper.getLoginOption()) {
                case OPTION_LOGIN:
                    popupView.setSelectedIndex(0);
                    break;
                case OPTION_LOGOUT:
                    popupView.setSelectedIndex(0);
                    break;
                default:
                    break;
            }

            windowManager = activity.getWindowManager();
            popupView.setWindowManager(windowManager);
            // Panel window sized to the menu's width and its content height, with a transparent
            // format; dispatchKeyEvent adds it through windowManager.
            popupLayoutParams = new WindowManager.LayoutParams(
                    popupView.getMenuWidth(activity),
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_DITHER
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    PixelFormat.TRANSPARENT);

            popupLayoutParams.gravity = Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL;// 底部居中

            // Menu item clicks go to retryClickListener.
            popupView.setMenuClickListener(retryClickListener);
        }

    }

    protected View.OnClickListener retryClickListener = new HotSearchMenuClickListener(this);
    private LoginCallback2 loginListener = new HotSearchLoginListener(this);
    private LoginCallback2 logoutListener = new HotSearchLogoutListener(this);

    /**
     * Dismissed and dropped by releaseResources.
     */
    SessionErrorDialog loadingLayout;

    /**
     * 释放资源
     * */
    public void releaseResources()
    {
        // Each resource is released only if present and then set to null, so a second call does
        // nothing more; onDestroy relies on this after releasing the popup and menu itself.
        if (popupView != null) {
            popupView.release();
        }
        popupView = null;

        if (toolbarMenu != null) {
            toolbarMenu.release();
        }
        toolbarMenu = null;

        if (popupLayoutParams != null) {
            popupLayoutParams = null;
        }

        if (searchResult != null) {
            searchResult = null;
        }

        if (windowManager != null) {
            windowManager = null;
        }

        if (loadingLayout != null) {
            loadingLayout.onDismiss();
        }
        loadingLayout = null;
    }

    /** 文字内容太长时处理 */
    private String truncateText(String content)
    {
        // Null passes through unchanged. With the limit 5, "abcdefgh" becomes "abcde…" while
        // "abcde" is returned as is.
        if (content != null) {
            StringBuffer label = new StringBuffer();
            if (content.length() > maxLabelLength) {
                label.append(content.substring(0, maxLabelLength));
                label.append("\u2026");
                content = label.toString();
            }
        }
        return content;
    }

    /**
     * 旋转吧的UI变化：设置颜色并填入文字
     * 
     * @param position
     *            文字位置
     * @param animationView
     *            文字的view
     */
    private void bindAnimationView(int position, TextView animationView) {
        /** 第一步：设置颜色 **/
        setAnimationColor(animationView, position);

        /** 第二步：更新数据 **/
        if (searchMode == 0) {
            // A null entry leaves the view's current text, so labels keep their old words until
            // data arrives; a mode outside 0 to 2 changes only the color.
            if (contentTexts[position] != null) {
                animationView.setText(truncateText(contentTexts[position]));
            }
        } else if (searchMode == 1) {
            if (authorTexts[position] != null) {
                animationView.setText(truncateText(authorTexts[position]));
            }
        } else if (searchMode == 2) {
            if (keywordTexts[position] != null) {
                animationView
                        .setText(truncateText(keywordTexts[position]));
            }
        }
    }

    /**
     * 刷新界面资源
     */
    @Override
    public void updateUIResource()
    {
        // Tab views are looked up again on every theme refresh and given the current theme
        // drawables and colors; this part is skipped until rootView exists.
        if (rootView != null) {
            tabTitle = (TextView) rootView.findViewById(R.id.tv_search_tab_name);
            tabTitle.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
            tabTitle.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
    
            tabTitleContainer = (RelativeLayout) rootView.findViewById(R.id.search_tab_name_relativeLayout);
            tabTitleContainer.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            
            tabBackground = (LinearLayout)rootView.findViewById(R.id.tv_search_tab_name_linearlayout);
            tabBackground.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_tab_bg));
        }
            /* 旋转吧不同色彩处理 */
        
        textColors = new int[4];
            // The four label colors are rebuilt even without a root view, so after initUI
            // setAnimationColor finds four entries.
            textColors[0] = ThemeResources.getColor(
                     R.color.search_main_view_text1);
            textColors[1] = ThemeResources.getColor(
                     R.color.search_main_view_text2);
            textColors[2] = ThemeResources.getColor(
                     R.color.search_main_view_text3);
            textColors[3] = ThemeResources.getColor(
                     R.color.search_main_view_text4);
    }

    /**
     * 按布局样式和文字位置设置颜色
     * */
    private void setAnimationColor(TextView textView, int position) {
        // Index 3 is the default for slots not listed. For example, in variant 0, position 9 uses
        // textColors[0], position 6 uses textColors[1], and position 4 keeps index 3.
        int colorIndex = 3;

        // 样式0
        if (layoutVariant == 0) {
            switch (position) {
                case 0:
                case 6:
                    colorIndex = 1;
                    break;
                case 1:
                case 4:
                case 5:
                case 8:
                    break;
                case 2:
                case 3:
                case 7:
                    colorIndex = 2;
                    break;
                case 9:
                    colorIndex = 0;
                    break;
                default:
                    colorIndex = DEFAULT_VAL;
                    break;
            }
        }
        // 样式1
        else if (layoutVariant == 1) {
            // Variant 1 gives positions 6 and 7 index 0, positions 5, 8 and 9 index 1, and
            // positions 2 and 3 index 2, while 0, 1 and 4 keep index 3.
            switch (position) {
                case 0:
                case 1:
                case 4:
                    break;
                case 2:
                case 3:
                    colorIndex = 2;
                    break;
                case 5:
                case 8:
                case 9:
                    colorIndex = 1;
                    break;
                case 6:
                case 7:
                    colorIndex = 0;
                    break;
                default:
                    colorIndex = DEFAULT_VAL;
                    break;
            }
        } else {
            colorIndex = DEFAULT_VAL;
        }

        textView.setTextColor(textColors[colorIndex]);
    }

    // 查找动画效果的控件并绑定文字
    private void findAnimationViews()
    {
        // Must run before the animator's first message, since handleMessage reads these fields;
        // startAnimation calls it first.
        animationView1 = (TextView) searchContainer.findViewById(R.id.animation_01);
        animationView2 = (TextView) searchContainer.findViewById(R.id.animation_02);
        animationView3 = (TextView) searchContainer.findViewById(R.id.animation_03);
        animationView4 = (TextView) searchContainer.findViewById(R.id.animation_04);
        animationView5 = (TextView) searchContainer.findViewById(R.id.animation_05);
        animationView6 = (TextView) searchContainer.findViewById(R.id.animation_06);
        animationView7 = (TextView) searchContainer.findViewById(R.id.animation_07);
        animationView8 = (TextView) searchContainer.findViewById(R.id.animation_08);
        animationView9 = (TextView) searchContainer.findViewById(R.id.animation_09);
        animationView10 = (TextView) searchContainer.findViewById(R.id.animation_10);

        // Views 1 to 9 show slots 1 to 9 and view 10 shows slot 0, so all ten slots appear;
        // handleMessage binds clicks with the same pairing.
        bindAnimationView(1, animationView1);
        bindAnimationView(2, animationView2);
        bindAnimationView(3, animationView3);
        bindAnimationView(4, animationView4);
        bindAnimationView(5, animationView5);
        bindAnimationView(6, animationView6);
        bindAnimationView(7, animationView7);
        bindAnimationView(8, animationView8);
        bindAnimationView(9, animationView9);
        bindAnimationView(0, animationView10);
    }

    // 增加点击响应
    private void bindClickListener(final int i, TextView colorTextView)
    {
        // Each label gets a listener carrying its slot index, replaced on every animation message.
        colorTextView.setOnClickListener(new HotWordClickListener(this, i));
    }

    /**** 线程处理 *********/

    // 处理动画消息，更新各标签位置
    @Override
    public boolean handleMessage(Message message)
    {
        // 手势区域高度
        int barricadeHeight = gestureView.getHeight();

        // 高度取偶数
        if (barricadeHeight % 2 != 0) {
            // Odd heights lose one pixel so that halving gives whole numbers; for example, 801
            // becomes 800.
            barricadeHeight -= 1;
        }

        animationRunning = false;
        /*************************************** 旋转吧 *************************************/

        stepWidth = displayMetrics.widthPixels / 10; // 显示屏幕分10份
        // Only the message whose time equals stepWidth sets animationRunning again, letting the
        // next startAnimation launch a new animator.
        if (message.getData().getInt("time") == stepWidth) {
            animationRunning = true;
        } else {
            animationRunning = false;
        }

        // step runs toward stepWidth; for example, a width of 720 gives stepWidth 72 and
        // halfScreenWidth 360.
        int step = message.getData().getInt("time"); // 从0到step
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) animationView1
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) animationView2
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) animationView3
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) animationView4
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) animationView5
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) animationView6
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) animationView7
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) animationView8
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) animationView9
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams10 = (RelativeLayout.LayoutParams) animationView10
                .getLayoutParams();
        // Text size in pixels of the first label, used as the offset for all ten.
        int fontSize = (int) animationView1.getTextSize();
        int halfScreenWidth = displayMetrics.widthPixels / 2; // 屏宽一半
        // message.what picks path set 0 or 1; any other value leaves positions unchanged but still
        // rebinds the listeners.
        switch (message.what) {
            // Path 0 starts every label near the centre (half width minus fontSize, half height)
            // and moves it by a multiple of step. Integer math runs left to right: with height
            // 800, stepWidth 72 and step 36, view 1's top is 400 - 100*36/72*4 = 200, reaching 0
            // at step 72.
            case 0: // 圆形轨迹，不能固定值，否则变形
                    // 动画1
                layoutParams1.setMargins(halfScreenWidth - fontSize - step
                        * 1, barricadeHeight * 4 / 8 - barricadeHeight / 8 * step
                        / stepWidth * 4, layoutParams1.rightMargin,
                        layoutParams1.bottomMargin);
                animationView1.setLayoutParams(layoutParams1);

                // 动画2
                layoutParams2.setMargins(halfScreenWidth - fontSize - step
                        * 3, barricadeHeight * 4 / 8 - barricadeHeight / 8 * step
                        / stepWidth * 3, layoutParams2.rightMargin,
                        layoutParams2.bottomMargin);
                animationView2.setLayoutParams(layoutParams2);

                // 动画3
                layoutParams3.setMargins(halfScreenWidth - fontSize + step
                        * 2, barricadeHeight * 4 / 8 - barricadeHeight / 8 * step
                        / stepWidth * 3, layoutParams3.rightMargin,
                        layoutParams3.bottomMargin);
                animationView3.setLayoutParams(layoutParams3);

                // 动画4
                layoutParams4.setMargins(halfScreenWidth - fontSize - step
                        * 2, barricadeHeight * 4 / 8 - barricadeHeight / 8 * step
                        / stepWidth * 2, layoutParams4.rightMargin,
                        layoutParams4.bottomMargin);
                animationView4.setLayoutParams(layoutParams4);

                // 动画5
                layoutParams5.setMargins(halfScreenWidth - fontSize - step
                        * 4, barricadeHeight * 4 / 8 - barricadeHeight / 8 * step
                        / stepWidth * 1, layoutParams5.rightMargin,
                        layoutParams5.bottomMargin);
                animationView5.setLayoutParams(layoutParams5);

                // 动画6
                layoutParams6.setMargins(halfScreenWidth - fontSize + step
                        * 5 / 2, barricadeHeight * 4 / 8 - barricadeHeight / 8 * step
                        / stepWidth * 1, layoutParams6.rightMargin,
                        layoutParams6.bottomMargin);
                animationView6.setLayoutParams(layoutParams6);

                // 动画7
                layoutParams7.setMargins(halfScreenWidth - fontSize - step
                        * 1 / 2, barricadeHeight * 4 / 8 + barricadeHeight / 8 * step
                        / stepWidth * 0, layoutParams7.rightMargin,
                        layoutParams7.bottomMargin);
                // View 7's vertical term is multiplied by zero, so its top stays at half the
                // height and only its left margin changes.
                animationView7.setLayoutParams(layoutParams7);

                // 动画8
                layoutParams8.setMargins(halfScreenWidth - fontSize - step
                        * 7 / 2, barricadeHeight * 4 / 8 + barricadeHeight / 8 * step
                        / stepWidth * 1, layoutParams8.rightMargin,
                        layoutParams8.bottomMargin);
                animationView8.setLayoutParams(layoutParams8);

                // 动画9
                layoutParams9.setMargins(halfScreenWidth - fontSize + step
                        * 3 / 2, barricadeHeight * 4 / 8 + barricadeHeight / 8 * step
                        / stepWidth * 1, layoutParams9.rightMargin,
                        layoutParams9.bottomMargin);
                animationView9.setLayoutParams(layoutParams9);

                // 动画10
                layoutParams10.setMargins(halfScreenWidth - fontSize - step
                        * 3 / 2, barricadeHeight * 4 / 8 + barricadeHeight / 8 * step
                        / stepWidth * 2, layoutParams10.rightMargin,
                        layoutParams10.bottomMargin);
                animationView10.setLayoutParams(layoutParams10);
                break;

            // Path 1 offsets each label by (stepWidth - step) times a factor, so labels start
            // displaced and reach fixed points when step equals stepWidth. On a 720-pixel screen,
            // view 1's left is 240 - 72*5 = -120 at step 0 and 240 at step 72.
            case 1: // 样式1：自由圆，起始时比半圆大.逐步回归圆形
                // Half of the even gesture height, used as the vertical centre for path 1.
                int halfHeight = barricadeHeight / 2;
                    // 动画1
                layoutParams1.setMargins(halfScreenWidth * 2 / 3 - (stepWidth - step)
                        * 5, 3, layoutParams1.rightMargin,
                        layoutParams1.bottomMargin);
                animationView1.setLayoutParams(layoutParams1);

                // 动画2
                layoutParams2.setMargins(halfScreenWidth / 2 - (stepWidth - step)
                        * 4, halfHeight / 4 - (stepWidth - step) * 3 + 4,
                        layoutParams2.rightMargin, layoutParams2.bottomMargin);
                animationView2.setLayoutParams(layoutParams2);

                // 动画3
                layoutParams3.setMargins(halfScreenWidth + (stepWidth - step)
                        * 8, halfHeight / 3 - (stepWidth - step) * 4 + fontSize
                        - 4, layoutParams3.rightMargin, layoutParams3.bottomMargin);
                animationView3.setLayoutParams(layoutParams3);

                // 动画4
                layoutParams4.setMargins(halfScreenWidth / 4 - (stepWidth - step)
                        * 2, halfHeight / 2 - (stepWidth - step) * 4 + fontSize
                        / 2, layoutParams4.rightMargin, layoutParams4.bottomMargin);
                animationView4.setLayoutParams(layoutParams4);

                // 动画5
                layoutParams5.setMargins(fontSize * 2 + halfScreenWidth
                        + (stepWidth - step) * 5, halfHeight / 2 - (stepWidth - step)
                        * 5 + fontSize, layoutParams5.rightMargin,
                        layoutParams5.bottomMargin);
                animationView5.setLayoutParams(layoutParams5);

                // 动画6
                layoutParams6.setMargins(halfScreenWidth * 4 / 5 + (stepWidth - step)
                        - fontSize * 4 / 5, halfHeight * 5 / 6 - (stepWidth - step)
                        * 8, layoutParams6.rightMargin,
                        layoutParams6.bottomMargin);
                animationView6.setLayoutParams(layoutParams6);

                // 动画7
                layoutParams7.setMargins(halfScreenWidth / 2 + fontSize - (stepWidth
                        - step)
                        * 5, halfHeight + (stepWidth - step)
                        * 6, layoutParams7.rightMargin, layoutParams7.bottomMargin);
                animationView7.setLayoutParams(layoutParams7);

                // 动画8
                layoutParams8.setMargins(halfScreenWidth + (stepWidth - step)
                        * 8, halfHeight * 6 / 5 + (stepWidth - step) * 4 + 7,
                        layoutParams8.rightMargin, layoutParams8.bottomMargin);
                animationView8.setLayoutParams(layoutParams8);

                // 动画9
                layoutParams9.setMargins(halfScreenWidth / 2 + (stepWidth - step)
                        * 2, halfHeight * 3 / 2 + (stepWidth - step) * 3,
                        layoutParams9.rightMargin, layoutParams9.bottomMargin);
                animationView9.setLayoutParams(layoutParams9);

                // 动画10
                layoutParams10.setMargins(halfScreenWidth * 3 / 2 - fontSize * 3 / 2
                        - (stepWidth - step) * 2, halfHeight * 7 / 4 - fontSize
                        + (stepWidth - step) * 2, layoutParams10.rightMargin,
                        layoutParams10.bottomMargin);
                animationView10.setLayoutParams(layoutParams10);

                /*************************************** 旋转吧 *************************************/

                break;
        }

        // Listeners are set after each move, with the same slot pairing as findAnimationViews.
        bindClickListener(1, animationView1);
        bindClickListener(2, animationView2);
        bindClickListener(3, animationView3);
        bindClickListener(4, animationView4);
        bindClickListener(5, animationView5);
        bindClickListener(6, animationView6);
        bindClickListener(7, animationView7);
        bindClickListener(8, animationView8);
        bindClickListener(9, animationView9);
        bindClickListener(0, animationView10);
        // Returning false passes the message on to the Handler's own handleMessage as well.
        return false;
    }

    // 按键处理：菜单键弹出菜单，返回键记录状态
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Menu key down builds a new panel and attaches it only if it has no parent yet; menu key
        // up falls through to the parent view.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            createPopupView();
            if (popupView.getParent() == null) {
                windowManager.addView(popupView, popupLayoutParams);
            }
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Back key down and up are both consumed here; backPressed only tracks the press
            // between them.
            backPressed = true;
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (backPressed) {
                backPressed = false;
            }
        } else {
            // All other keys go to the parent, while the handled keys return true.
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    // 当销毁时候，释放内存
    @Override
    public void onDestroy()
    {
        // Clears the static instance, then releases the popup and menu; releaseResources handles
        // the rest and finds those two already null.
        instance = null;

        if (popupView != null) {
            popupView.release();
            popupView = null;
        }

        if (toolbarMenu != null) {
            toolbarMenu.release();
            toolbarMenu = null;
        }


        releaseResources();
    }

    @Override
    public boolean handleResult(int result)
    {
        // Every result is reported as handled.
        return true;
    }

    @Override
    public void onStop()
    {
    }

    // 热点搜索优化处理。仅当无数据且未在请求中时，发起网络请求
    @Override
    public void onResume()
    {
        super.onResume();

        hideCancelView();
        ReaderPreferences.setSearchType("entitybook"); // 搜索初始化为书店搜索
        ReaderPreferences.commit();

        // indicator的处理
        if (indicator != null) {
            // The indicator set up with three pages in initUI is reduced to one page and hidden.
            indicator.setPageCount(1);
            indicator.setCurrentPage(0);
            indicator.setVisibility(View.GONE);
        }
        
        /*初始化搜索关键字类型*/
        if (searchMode != 0) {
            // Every resume returns to hot content (mode 0), so startAnimation resets the title and
            // the indicator page.
            searchMode = 0;
        }

        // fillHotData does nothing while the lists are null, so the first resume shows no new
        // words; startAnimation still binds the views and may start an animator.
        fillHotData();
        startAnimation();

        // searchType 6 is turned into 3 on resume; any other value is kept.
        if (searchView.searchType == 6) {
            searchView.searchType = 3;
        }

        // keywordItems stays null until a cache parse succeeds; with loadState 2 a request is
        // already out, so none is sent again.
        if ((keywordItems == null)&&(loadState != 2)) // 无数据且未在请求中时执行
        {
            loadHotSearch(true);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    @Override
    public void sendRequest()
    {
        // Re-reads the cached document and redraws from it, with no network call.
        loadHotSearch(false);
    }

}
