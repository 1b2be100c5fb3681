/*
 * Base activity for the app's screens. It keeps a static list of open activities in creation
 * order, adding each one in onCreate and removing it in finish and onDestroy, so static helpers
 * can find the top one or close many at once. Each instance registers a skin-switch receiver that
 * refreshes views added through registerSkinView, and wires the title bar's back button whenever a
 * content view is set. It reports to TrackManager unless it is an OfflineDownloadAlert. onResume
 * saves the system brightness mode and screen-off timeout before applying the reader's own, and
 * onPause puts the saved system values back.
 */
package com.obletec.bplusc.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.login.OfflineDownloadAlert;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * activity基类<br/>
 * 
 */
public abstract class CMActivity extends FragmentActivity
{
    protected static final String Tag = "CMActivity";

    /**
     * 所有打开的activity的列表，最后一个元素是最顶上的activity。<br/>
     */
    protected static List activityList;

    /**
     * 需要随皮肤切换更新UI资源的视图，通过registerSkinView注册
     **/
    protected List mSkinViewList = new ArrayList();
    protected LinearLayout mTitleLayout;
    protected Button mTitleButton;
    public TextView mTitleTextView;

    /**
     * 接收皮肤切换广播的Receiver
     */
    private BroadcastReceiver mReceiver = new SkinSwitchReceiver(this);

    private String mEvent;

    /**
     * 结束当前正在的收听界面
     */
    public static void finishListeningAcitivity()
    {
        if (activityList != null)
        {
            int activityListSize = activityList.size();
            for (int i = 0; i < activityListSize; i++)
            {
                CMActivity tempActivity = (CMActivity) activityList.get(i);

                if ((tempActivity instanceof ListeningBookActivity))
                {
                    // Only the first ListeningBookActivity is finished. The loop has to stop here,
                    // because finish removes the entry and shifts the list, which leaves
                    // activityListSize stale.
                    tempActivity.finish();
                    break;
                }
            }
        }
    }

    /**
     * 返回当前的Activity
     * 
     * @return 当前的activity，如果不存在，则返回null
     */
    public static CMActivity getCurrentActivity()
    {
        // The last element is the most recently created activity still open, so it counts as the
        // top.
        if ((activityList == null) || (activityList.isEmpty()))
        {
            return null;
        }
        else
        {
            return (CMActivity) activityList.get(activityList.size() - 1);
        }
    }

    /** 加载二级标题栏 **/
    private void initTitleView()
    {
        // This runs after every setContentView. A layout without secondary_title_layout leaves the
        // title fields unchanged.
        View titleView = findViewById(R.id.secondary_title_layout);
        if (titleView != null)
        {
            mTitleLayout = (LinearLayout) titleView;
            mTitleTextView = (TextView) mTitleLayout.findViewById(R.id.secondary_title_text);
            mTitleButton = (Button) mTitleLayout.findViewById(R.id.secondary_title_back_button);
            // The button goes through onBackButtonClick, so a subclass changes the back behaviour
            // by overriding that method.
            mTitleButton.setOnClickListener(new BackButtonListener(this));
            return;
        }
    }

    /**
     * 关闭所有的activity
     */
    public static void popAllActivity()
    {
        if (activityList != null)
        {
            Activity tempActivity = null;

            while (!activityList.isEmpty())
            {
                // The entry is removed before finish is called, so the overridden finish finds
                // nothing left to remove. The loop ends on an empty list, not on a cached size.
                tempActivity = (Activity) activityList.remove(0);

                if (tempActivity != null)
                {
                    tempActivity.finish();
                }
            }
        }
    }

    /**
     * 关闭所有的activity，LocalMainActivity与MainScreen除外
     */
    public static void popAllActivityExceptOne()
    {
        if (activityList != null)
        {
            int activityListSize = activityList.size();
            for (int i = 0; i < activityListSize; i++)
            {
                CMActivity tempActivity = (CMActivity) activityList.get(i);
                if (tempActivity != null && !(tempActivity instanceof LocalMainActivity)
                        && !(tempActivity instanceof MainScreen))
                {
                    activityList.remove(i);
                    tempActivity.finish();
                    // Stepping i and the size back keeps the scan on the element that shifted into
                    // slot i. Example: in [MainScreen, A, B], i=1 removes A and B moves to slot 1.
                    // i drops to 0, then returns to 1, so B is checked too.
                    i--;
                    activityListSize--;
                }
            }
        }
    }

    @Override
    public void finish()
    {
        // Removing this activity before the framework finishes it means getCurrentActivity no
        // longer returns it.
        if ((activityList != null) && (!activityList.isEmpty()))
        {
            activityList.remove(this);
        }

        super.finish();
    }

    /**
     * 判断应用程序是否在前台运行 true:运行在前台 fasle:运行在后台
     */
    public boolean isAppOnForeground()
    {
        // The app is in the foreground only if a running process named like the package has
        // IMPORTANCE_FOREGROUND. A null process list gives false.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 第二级菜单的返回按钮消息处理
     */
    protected void onBackButtonClick()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before the font-size and user-experience reads below.
        ReaderPreferences.load(this);
        // OfflineDownloadAlert弹窗不做统计
        if (!(this instanceof OfflineDownloadAlert))
        {
            TrackManager.getInstance().init(getApplicationContext());
            TrackManager.getInstance().reportError(getApplicationContext());
        }
        if (activityList == null)
        {
            activityList = new Stack();
        }

        activityList.add(this);

        // 设置接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        // The receiver is registered per instance and unregistered in onDestroy. The action must
        // match the one SkinSwitchReceiver tests.
        this.registerReceiver(mReceiver, filter);

        // While the stored font size is 0, it is picked from the screen's pixel count and
        // committed. Because 21 or 22 is then stored, later creations skip this block.
        if (ReaderPreferences.getSettingFontsize() == 0)
        {
            // 字号初始化设置
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int ww = dm.widthPixels;
            int hh = dm.heightPixels;

            int size = ww * hh;

            // Only these two exact pixel counts get 22. Any other gets 21; for example, 800 by 480
            // gives 384000, so the size is 21.
            if (size == 921600 || size == 2073600)
            {
                ReaderPreferences.setSettingFontsize(22);
            } else
            {
                ReaderPreferences.setSettingFontsize(21);
            }
            ReaderPreferences.commit();
        }
        TrackManager.userExperienceEnabled = ReaderPreferences.isSupportUserExperience();
        TrackManager.refresh();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unregistering first stops skin broadcasts. Once the list is null, registerSkinView and
        // updateUIResource do nothing.
        this.unregisterReceiver(mReceiver);
        mSkinViewList = null;
        if (activityList != null)
        {
            activityList.remove(this);
        }
    }

    /**
     * 配合所有自定义事件的结束函数
     * 
     * @param eventId
     *            事件的id
     * @param message
     *            事件的参数，本次事件的一些描述信息
     */
    public void onKVEventEnd(String eventId, String message)
    {
        TrackManager.getInstance().onKVEventEnd(this, eventId, message);
    }

    /**
     * 配合所有自定义事件的函数
     * @param eventId 事件的id
     * @param message  事件的参数，本次事件的一些描述信息
     */
    public void onKVEventStart(String eventId, String message)
    {
        // The network state is logged and attached under the key netState, so each started event
        // records the connection it began on.
        String netState = NetworkManager.getNetState();
        AppLogger.error("Robin", eventId);
        AppLogger.error("Robin", message);
        AppLogger.error("Robin", netState);
        Map map = new HashMap();
        map.put("netState", netState);

        TrackManager.getInstance().onKVEventStart(this, eventId, message, map);
    }

    @Override
    protected void onPause()
    {
        // Only the four reader screens change the brightness mode in onResume, so only they
        // restore the saved system mode. Every activity applies its own timeout, so every one
        // restores the system timeout.
        if (this != null
                && ((this instanceof BookReader) || (this instanceof LocalBookReader)
                        || (this instanceof MnPaperReader) || (this instanceof MagazineReader)))
        {
            BrightnessSettings.setScreenBrightnessMode(this, ReaderPreferences.getSystemScreenBrightnessMode());
        }
        BrightnessSettings.setScreenOffTimeout(this, ReaderPreferences.getSystemScreenOffTimeout());

        // OfflineDownloadAlert弹窗不做统计
        if (this != null && !(this instanceof OfflineDownloadAlert))
        {
            TrackManager.getInstance().onPause(this);
        }
        super.onPause();
    }

    /**
     * Both phone hooks are empty here, so nothing happens unless a subclass overrides them.
     */
    public void onPhoneIdle()
    {
    }

    public void onPhoneRing()
    {
    }

    @Override
    protected void onResume()
    {

        AppLogger.info("tkr", "progress id from '" + ReaderPreferences.getMyProgressId());

        // If the stored process id is not -99 and differs from Process.myPid, it was stored by a
        // different process. In that case the service is stopped, and every open activity, this
        // one included, is finished.
        if (ReaderPreferences.getMyProgressId() != -99
                && ReaderPreferences.getMyProgressId() != Process.myPid())
        {
            AppLogger.info("tkr", "progress has killed, as progress id from '" + ReaderPreferences.getMyProgressId()
                    + "'change to '" + Process.myPid() + "'");
            Intent intent = new Intent(this, MainService.class);
            this.stopService(intent);
            popAllActivity();
            if (LocalMainActivity.getInstance() != null)
            {
                LocalMainActivity.getInstance().finish();
            }
        }

        // The system values are saved before the app overrides them, so onPause can put them back.
        // A missing brightness-mode setting reads as manual.
        ReaderPreferences.setSystemScreenBrightnessMode(Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
        ReaderPreferences.setSystemScreenOffTimeout(BrightnessSettings.getScreenOffTimeout(this));
        ReaderPreferences.commit();
        BrightnessSettings.setScreenOffTimeout(this, ReaderPreferences.getScreenOffTimeout());
        if (this != null
                && ((this instanceof BookReader) || (this instanceof LocalBookReader)
                        || (this instanceof MnPaperReader) || (this instanceof MagazineReader)))
        {
            // On the first reader visit with night brightness 0, the current brightness is stored
            // and the flag is cleared. Example: if the current brightness is 120, 120 becomes the
            // setting and is applied right below.
            if (ReaderPreferences.isFirstInReader() && ReaderPreferences.getSettingNight() == 0)
            {
                ReaderPreferences.setSettingNight(BrightnessSettings.getBrightness(this));
                ReaderPreferences.setFirstInReader(false);
                ReaderPreferences.commit();
            }
            BrightnessSettings.setBrightness(this, ReaderPreferences.getSettingNight());
        }

        super.onResume();

        // OfflineDownloadAlert弹窗不做统计
        if (this != null && !(this instanceof OfflineDownloadAlert))
        {
            TrackManager.getInstance().onResume(this);
        }
    }

    @Override
    protected void onStop()
    {
        // super.onStop runs first, so the early return for OfflineDownloadAlert skips only the
        // tracking.
        super.onStop();
        // OfflineDownloadAlert弹窗不做统计
        if (this instanceof OfflineDownloadAlert)
        {
            return;
        }

        // When no process of this package is in the foreground, app_enterBackground is recorded
        // and the logs queued offline are sent.
        boolean isbackground = !isAppOnForeground();
        if (isbackground)
        {
            startTrackOnEvent("app_enterBackground", "");
            TrackManager.getInstance().sendOfflineLogs(getApplicationContext());
        }
    }

    public void registerSkinView(MainScreenCallback skinView)
    {
        if (mSkinViewList != null)
        {
            mSkinViewList.add(skinView);
        }

    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Both overloads wire the title bar after the layout is attached, because initTitleView
        // looks up views inside it.
        super.setContentView(layoutResID);
        this.initTitleView();
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        this.initTitleView();
    }

    /**
     * 配合OK事件的函数
     */
    public void startTrackOKEvent(String eventId, String message, String event)
    {
        // The map holds one entry keyed by eventId. The event name, not eventId, is passed to
        // TrackManager as the event id.
        Map map = new HashMap();
        map.put(eventId, message);
        mEvent = event;

        TrackManager.getInstance().onKVEvent(getApplicationContext(), mEvent, map);
    }

    /**
     * 发送自定义事件
     */
    public void startTrackOnEvent(String eventId, String event)
    {
        TrackManager.getInstance().onEvent(getApplicationContext(), eventId, event);
    }

    /**
     * 更新UI资源（主要是换肤使用）
     */
    public void updateUIResource()
    {
        // Null callbacks are skipped. After onDestroy the list is null and nothing is refreshed.
        if (mSkinViewList != null)
        {
            MainScreenCallback callback;
            for (Iterator iterator = mSkinViewList.iterator(); iterator.hasNext();)
            {
                callback = (MainScreenCallback) iterator.next();
                if (callback != null)
                {
                    callback.updateUIResource();
                }
            }

        }
    }
}
