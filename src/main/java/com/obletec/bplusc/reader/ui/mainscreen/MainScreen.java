/*
 * Main reading screen activity: it stacks a channel navigation column and a tabbed content area in
 * a horizontally flipping layout and turns each tab selection request into a delayed handler
 * message. Requests come from the launching intent, from onNewIntent and from other callers of
 * sendTabSelection, which resolves a channel tag and posts the three tags to delayHandler;
 * createTabViews later picks a content view for each tag combination. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. The static instance set in onCreate is
 * used as the Context in loadBlockData, saveItemsToDatabase and createTabViews. Parsed block data
 * stays in itemList and the polling fields until saveItemsToDatabase writes it out.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.ReaderDatabaseHelper;
import com.obletec.bplusc.httpservice.block.parser.BlockDataParser;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.physicalbook.MyOrderPanel;
import com.obletec.bplusc.reader.physicalbook.ShoppingCartPanel;
import com.obletec.bplusc.reader.physicalbook.rank.RankMainView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.AdItem;
import com.obletec.bplusc.web.MainWebPage;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainScreen extends SuperAbstractActivity {
    
    /**
     * Stays null until the first onCreate; it is read by loadBlockData, saveItemsToDatabase and
     * createTabViews, and by getInstance.
     */
    static MainScreen instance;
    
    /**
     * The constructor creates all four listeners, so they already exist when initViews attaches
     * them to the navigation views.
     */
    private ChannelSwitchListener channelListener;
    private ChannelSwitchListener topTitleListener;
    private ChannelSwitchListener topNavListener;
    private ChannelSwitchListener bottomNavListener;
    
    /**
     * Holds the night-mode state last applied to the views, so updateUIResource redraws only when
     * the theme has changed.
     */
    private boolean lastSkinMode;
    
    private final int defaultMode = 0;
    /**
     * Delay in milliseconds applied to tab selection messages while viewMode is 1.
     */
    private final int defaultDelay = 300;
    
    /**
     * Raw list whose elements are cast to AdItem in saveItemsToDatabase.
     */
    private ArrayList itemList = new ArrayList();
    /**
     * Copied unchanged into every row that saveItemsToDatabase writes, together with pollingTime.
     */
    private String pollingType = "";
    private String pollingTime = "";
    
    /**
     * The values 1 and 2 change the key and selection handling: in mode 1 the back key and
     * sendTabSelection snap the layout to content, and the menu key is forwarded only in mode 2.
     */
    int viewMode = 2;

    FlipScrollLayout mainLayout;
    private BaseContentView tabPager;
    
    ChannelNavigationView channelNavigationView;
    TopTitleView topTitleView;
    TopNavigationView topNavigationView;
    BottomNavigationView bottomNavigationView;
    
    private FrameLayout contentView;
    
    MainWebPage webPage;
    
    /**
     * Display width minus the top title image width, for example 480 - 80 = 400 px; it is passed
     * to the channel navigation view and to the flip layout.
     */
    private int contentWidth;
    
    private IntentFilter intentFilter;

    String currentChannelTag;
    String currentTopTag;
    
    private ScrawlDialog welcomeDialog;
    /**
     * Makes sure the welcome dialog is attempted only on the first onResume of this activity
     * instance.
     */
    private boolean dialogShown = false;
    
    private int delayMillis = defaultDelay;
    
    boolean isVisible = true;
    
    boolean isResumed = false;
    
    /**
     * Passed to BlockDataParser, so messages produced by the parser arrive here.
     */
    public Handler messageHandler = new MainScreenHandler(this);
    
    private BroadcastReceiver broadcastReceiver = new MainScreenReceiver(this);
    
    /**
     * Receives the tag bundles posted by sendTabSelection.
     */
    private Handler delayHandler = new MainScreenHandler2(this);
    
    public static MainScreen getInstance(){
    	return instance;
    }

    /**
     * Replaces itemList and both polling fields from a single response, using the static instance
     * as the parser's Context.
     */
    void loadBlockData(ResponseData responseData) {
        BlockDataParser blockParser = new BlockDataParser(instance, this.messageHandler);
        this.pollingType = blockParser.getPollingType(responseData);
        this.pollingTime = blockParser.getPollingTime(responseData);
        itemList = blockParser.getItems(responseData);
    }
    
    /**
     * 发送选项卡切换的消息
     * 
     * @param channelTag
     *            频道标签
     * @param bottomTag
     *            底部导航条标签
     * @param topTag
     *            顶部导航条标签
     */
    final void sendTabSelection(String channelTag, String bottomTag, String topTag) {
        // In mode 1 the snap starts first and the message waits defaultDelay (300 ms); in any
        // other mode it is posted with no delay.
        if (viewMode == 1) {
            delayMillis = defaultDelay;
            mainLayout.snapToContent();
        } else {
            delayMillis = 0;
        }
        // A null channel is resolved in this order: if no channel is selected, the last entered
        // channel from preferences is used, with "47" rewritten to "1" and saved, and an empty
        // value or CHANNEL_TAG_MYSPACE rewritten to "1" without saving; if CHANNEL_TAG_MYSPACE is
        // selected, "1" is used; any other selection leaves channelTag null. An explicit "47" from
        // a caller passes through unchanged.
        if (channelTag == null) {
            if (channelNavigationView.getSelectedChannelTag() == null) {
                String channelTagID = ReaderPreferences.getLatestEnteredChannel();
                if ("47".equals(channelTagID)) {
                    channelTagID = "1";
                    ReaderPreferences.setLatestEnteredChannel("1");
                    ReaderPreferences.commit();
                } else if (channelTagID.equals("") || channelTagID.equals("CHANNEL_TAG_MYSPACE")) {// 本地保存的频道ID为空或者为"我的"频道ID时，使用频道"1"
                    channelTagID = "1";
                }
                channelTag = channelTagID;
            } else if (channelNavigationView.getSelectedChannelTag().equals("CHANNEL_TAG_MYSPACE")) {
                channelTag = "1";
            }
        }
        // The keys match the intent extras read in initViews and onNewIntent; bottomTag and topTag
        // may still be null here.
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_TAG_KEY", channelTag);
        bundle.putString("BOTTOM_TAB_TAG_KEY", bottomTag);
        bundle.putString("TOP_TAB_TAG_KEY", topTag);
        Message msg = Message.obtain();
        msg.setData(bundle);
        delayHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * 设置相关变量和Receiver
     */
    private void initSettings() {
        // Each action name has the package name appended; the receiver must stay registered until
        // onDestroy unregisters it.
        intentFilter = new IntentFilter();
        intentFilter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.beldetix.client");
        intentFilter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.beldetix.client");
        intentFilter.addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTIONcom.beldetix.client");
        intentFilter.addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTIONcom.beldetix.client");
        intentFilter.addAction("CHANNEL_JUMP_ACTIONcom.beldetix.client");
        intentFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        registerReceiver(broadcastReceiver, this.intentFilter);
        this.contentWidth = getWindowManager().getDefaultDisplay().getWidth()
                - (int) getResources().getDimension(R.dimen.top_title_image_width);
        
        // Stores the starting theme so that the first updateUIResource call does nothing unless
        // night mode changed in between.
        this.lastSkinMode = ThemeResources.isNightMode();
    }
    
    /**
     * 初始化所有控件
     */
    private void initViews() {
        // The listeners must be attached before the views go into the layout, and the findViewById
        // lookups below only succeed once setContentView has installed mainLayout.
        channelNavigationView = new ChannelNavigationView(this, this.contentWidth);
        channelNavigationView.setSwitchListener(channelListener);

        tabPager = new MainContentFactory(this, this);

        // 创建主Layout
        mainLayout = new FlipScrollLayout(this, this.contentWidth);
        mainLayout.addView(channelNavigationView);
        mainLayout.addView(tabPager);
        setContentView(mainLayout);

        topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setSwitchListener(this.topTitleListener);
        
        topNavigationView = (TopNavigationView) findViewById(R.id.top_navigation_view);
        topNavigationView.setSwitchListener(this.topNavListener);
        topNavigationView.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.top_navigation_background));
        
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
        bottomNavigationView.setSwitchListener(this.bottomNavListener);
        
        this.contentView = (FrameLayout) findViewById(R.id.content_view);
        this.contentView.setBackgroundColor(ThemeResources
                .getColor(R.color.background_color_oct));
        this.webPage = new MainWebPage(this);

        // 将所有导航视图添加进来
        registerTabView("CHANNEL_NAVIGATION_VIEW", channelNavigationView);
        registerTabView("TOP_NAVIGATION_VIEW", topNavigationView);
        registerTabView("BOTTOM_NAVIGATION_VIEW", bottomNavigationView);
        
        // The first selection comes from the launching intent; missing extras arrive as null and
        // go through the channel fallback in sendTabSelection.
        this.sendTabSelection(getIntent().getStringExtra("CHANNEL_TAG_KEY"),
                getIntent().getStringExtra("BOTTOM_TAB_TAG_KEY"),
                getIntent().getStringExtra("TOP_TAB_TAG_KEY"));
    }
    
    /**
     * 将首页数据写入数据库
     */
    final void saveItemsToDatabase() {
    	// Rows are written only when every item has a non-null imageUrl naming an existing local
    	// file; isImageExist becomes true only when the loop reaches the last index. For example,
    	// with three items and a missing file at index 1 the loop breaks at 1 and nothing is
    	// saved. A null or empty list also returns here.
    	boolean isImageExist = false;
    	int imageNumber = 0;
    	if (this.itemList != null && this.itemList.size() != 0) {
    		for(imageNumber = 0; imageNumber < this.itemList.size(); imageNumber++) {
    			String imageUrl = ((AdItem)this.itemList.get(imageNumber)).imageUrl;
    			if (null == imageUrl) {
    				break;
    			}
    			// 确认本地存在要显示的图片
    			File imageFile = new File(imageUrl);
                if (!imageFile.exists()) {
                    break;
                }
    			if (imageNumber == this.itemList.size() - 1) {
    				isImageExist = true;
    			}
    		}
    	}
    	if (!isImageExist) {
    		return;
    	}
        
        // One ContentValues per item; the polling fields are the same in every row.
        ArrayList valuesList = new ArrayList();
        
        for(int i = 0; i < this.itemList.size(); i++) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("show_type", ((AdItem)this.itemList.get(i)).showType);
            values.put("detail_url", ((AdItem)this.itemList.get(i)).detailUrl);
            values.put("image_url", ((AdItem)this.itemList.get(i)).imageUrl);
            values.put("share_text", ((AdItem)this.itemList.get(i)).shareText);
            values.put("polling_type", this.pollingType);
            values.put("polling_time", this.pollingTime);
            values.put("online_url", ((AdItem)this.itemList.get(i)).onlineUrl);
            valuesList.add(values);
        }
        
        SQLiteDatabase db = null;
        ReaderDatabaseHelper helper = null;
        try {
            helper = new ReaderDatabaseHelper(instance);
            db = helper.getWritableDatabase();
            // Delete and inserts share one transaction, so the table is replaced as a whole. An
            // exception skips setTransactionSuccessful, endTransaction then rolls back and the old
            // rows remain; the exception is only printed.
            db.beginTransaction();
            db.delete("paperwelcome", null, null);
            for(int i = 0; i < this.itemList.size(); i++) {
            	db.insert("paperwelcome", null, (ContentValues) valuesList.get(i));
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs in a fixed order: end the transaction, close the database, then close
            // the helper.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }
    
    /**
     * 显示开机欢迎页
     */
    private void showWelcomeDialog() {
        // The dialog is created and shown only when ScrawlDialog.initUserRecord returns true.
        if (ScrawlDialog.initUserRecord(this)) {
            welcomeDialog = new ScrawlDialog(this, "1");
            welcomeDialog.show();
        }
    }

    @Override
    protected void createTabViews(HashMap contentContext) {
        // Only channel "47" gets native panels. Recommend and classification need a non-null
        // topTag, rank ignores topTag, and otherwise topTag selects the cart or order panel. Any
        // other combination in "47" stores nothing, and every other channel maps to the single
        // shared webPage. Each native panel is also registered for skin updates.
        String channelTag = (String) contentContext.get("CHANNEL_NAVIGATION_VIEW");
        String bottomTag = (String) contentContext.get("BOTTOM_NAVIGATION_VIEW");
        String topTag = (String) contentContext.get("TOP_NAVIGATION_VIEW");
        AppLogger.info("MainScreen","ChannelTag: " + channelTag);
        AppLogger.info("MainScreen","BottomTag: " + bottomTag);
        AppLogger.info("MainScreen","TopTag: " + topTag);
        
        if ("47".equals(channelTag)) {
            if ("TAB_TAG_RECOMMEND".equals(bottomTag) || "TAB_TAG_CLASSIFICATION".equals(bottomTag)) {
                if (topTag != null) {
                    BookMainPage bookMainPage = new BookMainPage(this, contentContext);
                    contentViews.put(contentContext, bookMainPage);
                    instance.registerSkinView((SkinView) bookMainPage);
                }
            } else if ("TAB_TAG_RANK".equals(bottomTag)) {
            	RankMainView rankMainView = new RankMainView(this, contentContext);
                contentViews.put(contentContext, rankMainView);
                instance.registerSkinView((SkinView) rankMainView);
            } else if ("TAB_TAG_MYSHOPPINGCART".equals(topTag)) {
            	ShoppingCartPanel myShoppingCartView = new ShoppingCartPanel(this,contentContext);
            	contentViews.put(contentContext, myShoppingCartView);
            	instance.registerSkinView((SkinView) myShoppingCartView);
            } else if ("TAB_TAG_MYORDER".equals(topTag)) {
            	MyOrderPanel myOrderPanel = new MyOrderPanel(this,contentContext);
            	contentViews.put(contentContext, myOrderPanel);
            	instance.registerSkinView((SkinView) myOrderPanel);
            }
        } else {
            contentViews.put(contentContext, webPage);
        }
    }
    
    /**
     * Returns the bottom navigation value stored under TAB_TAG_MONTH.
     */
    public String getMonthTag() {
        return bottomNavigationView.getTabValue("TAB_TAG_MONTH");
    }

    @Override
    protected ViewGroup getContentView() {
        return this.contentView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu and back key-down events always return true, so they are treated as consumed
        // whichever branch runs; every other event goes to the superclass.
        boolean isDispatched = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (viewMode == 2 && currentView != null) {
                currentView.dispatchKeyEvent(event);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (viewMode == 1) {
                mainLayout.snapToContent();
            } else if (getPopupView().isShown()) {
                super.dispatchKeyEvent(event);
            } else {
            	// When nothing else handles back, the local bookshelf activity is brought to the
            	// front with the return_local_bookshelf extra, and this activity is not finished.
            	Intent intent = new Intent(instance, LocalMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("return_local_bookshelf", true);
                startActivity(intent);
            }
        } else {
            isDispatched = super.dispatchKeyEvent(event);
        }
        return isDispatched;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 triggers a web page refresh; every other result is ignored and the
        // superclass is not called.
        if (resultCode == 2) {
            if (this.webPage != null) {
                this.webPage.refresh();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before initViews calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // instance is set before initViews, because initViews starts the first tab selection and
        // the content views it leads to rely on instance.
        instance = this;
        
        initSettings();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initSettings; the views' own receivers are released
        // after it.
        unregisterReceiver(broadcastReceiver);
        webPage.onDestroy();
        mainLayout.unregisterReceiver();
        tabPager.release();
        channelNavigationView.unregisterReceivers();
        topTitleView.unregisterReceivers();
        topNavigationView.unregisterReceivers();
        bottomNavigationView.unregisterReceivers();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats the launch selection path with the extras of the new intent.
        sendTabSelection(intent.getStringExtra("CHANNEL_TAG_KEY"),
                intent.getStringExtra("BOTTOM_TAB_TAG_KEY"),
                intent.getStringExtra("TOP_TAB_TAG_KEY"));
    }

    @Override
    public void onPause() {
    	isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
    	isResumed = true;
        // Theme changes are applied before the welcome dialog can appear.
        updateUIResource();
        if (!dialogShown) {
            dialogShown = true;
            showWelcomeDialog();
        }
        super.onResume();
    }

    @Override
    public void updateUIResource() {
        // findViewById is called again here before the background is reset; each child view then
        // refreshes its own resources.
        if (this.lastSkinMode != ThemeResources.isNightMode()) {
            this.lastSkinMode = ThemeResources.isNightMode();
            
            contentView = (FrameLayout)findViewById(R.id.content_view);
            contentView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            topNavigationView.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.top_navigation_background));
    
            channelNavigationView.updateUIResource();
            topTitleView.updateUIResource();
            topNavigationView.updateUIResource();
            bottomNavigationView.updateUIResource();
            webPage.updateUIResource();
        }
    }
    
    /**
     * Each listener gets this activity, and all four are assigned before onCreate runs initViews.
     */
    public MainScreen() {
        this.channelListener = new ChannelTabListener(this);
        this.topTitleListener = new PageResumeListener(this);
        this.topNavListener = new NavigationRefreshListener(this);
        this.bottomNavListener = new TabSelectListener(this);
    }
}
