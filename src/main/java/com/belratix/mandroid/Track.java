/*
 * Gives an Android app one static entry point for analytics: `init` sets up a device id, reads
 * send settings from `ConfigHandle`, starts the sending and collecting threads and registers a
 * connectivity receiver. The event, usage and crash methods then turn calls into begin/end pairs
 * on `BehaviorHandle`, and `getEncQueryStr` builds a report query string from device, config and
 * session data. All of these share the static state set by `init`, so `init` must run first, and
 * `canSend` is checked again on each call. `release` undoes the listeners and clears the
 * initialized flag so that `init` can run again.
 */
package com.belratix.mandroid;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belratix.mandroid.event.EventData;
import com.belratix.mandroid.handle.BehaviorHandle;
import com.belratix.mandroid.handle.ConfigHandle;
import com.belratix.mandroid.handle.CrashHandler;
import com.belratix.mandroid.handle.SessionHandle;
import com.belratix.mandroid.handle.SignalListener;
import com.belratix.mandroid.send.DataSendManager;
import com.belratix.mandroid.send.NetworkSendTask;
import com.belratix.mandroid.send.SendTask;
import com.belratix.mandroid.send.collect.ConfigSyncTask;
import com.belratix.mandroid.send.collect.EventCollector;
import com.belratix.mandroid.tools.AndroidUtils;
import com.belratix.mandroid.tools.Logger;
import com.belratix.mandroid.tools.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述：<br>
 * 主入口类,提供各项功能。 
 * 
 */
public class Track extends TObject
{

    /** 反向关联ACTIVITY的NAME */
    private static String referActivity;

    /** uuid */
    private static String uuid;

    private static Map sessionMap = new ConcurrentHashMap();

    /** 初始化时传入的上下文 */
    private static Context appContext = null;

    /** 发送策略 */
    private static int sendMode = 0;

    /** LIB版本号 */
    private static String libVersion = "Lib-v-1.0.8.2";

    /** 用于读取配置文件的管理 */
    private static ConfigHandle configHandle = null;

    /** 是否采集并分析行为数据. */
    private static boolean behaviorEnabled = true;

    /** 是否自定义事件统计. */
    private static boolean eventEnabled = true;

    /** 是否统计应用启动时长. */
    private static boolean usageEnabled = true;

    /** 手机信号强度侦听器 */
    private static SignalListener signalListener = null;

    /** 网络状态改变时的侦听器 */
    private static NetInfoBroadcastReceiver netInfoReceiver = null;

    /** 电话服务管理 */
    private static TelephonyManager telephonyManager = null;

    /** 网络状态改变的过滤器 */
    private static IntentFilter connectivityFilter = null;

    /** 发送目标域名根 */
    private static String sendTargetRoot = "http://www.tracking-host.example/";

    /** 是否已经初期化 */
    private static boolean initialized = false;

    /**
     * 开关,表示是否停止收集.
     */
    private static boolean collectEnabled = true;

    /** 是否输出log，默认为true */
    private static boolean logEnabled = true;

    /**
     * 构造方法,本类为工具类,所以构造方法被定义为私有.
     */
    private Track()
    {
    }

    /**
     * 这是一个内部辅助方法,一般不应对外使用.<br>
     * 用于标记跳转的Activity名称.
     * 
     * @return 标记跳转的Activity
     */
    public static String getReferActivity()
    {
        // Returns what `setReferActivity` last stored, or null before any call and after
        // `clearReferActivity`; `getEncQueryStr` turns null into an empty string.
        return referActivity;
    }

    /**
     * 这是一个内部辅助方法,一般不应对外使用.<br>
     * 取得LIB版本号.
     * 
     * @param context
     *            上下文环境实例
     * @return LIB版本号
     */
    public static String getLibVersion(Context context)
    {
        // The context argument is not read; the result is the fixed static string that
        // `getEncQueryStr` URL-encodes as `cv`.
        return libVersion;
    }

    /**
     * 结束带附加数据和时长监测功能的事件。<br>
     * 
     * @param context
     *            当前的Activity。
     * @param eventId
     *            事件ID<br>
     * @param eventLabel
     *            事件名称<br>
     */
    public static void sendEvent(Context context, String eventId, String eventLabel)
    {
        // Closes a timed event opened by `beginParamEvent` with the same id and label; both
        // methods are gated by the same timed-event switch, so both halves are recorded or neither
        // is.
        try
        {
            // Before `init` this throws; the catch below only logs it, so any call made too early
            // is dropped without reaching the caller.
            checkInitialized();
            // `canSend` re-reads SEND_MODE on every call, and only the exact switch value "0"
            // disables the feature; any other value lets it through.
            if (canSend() && !ConfigHandle.getTimedEventSwitch().equals("0"))
            {
                BehaviorHandle bHandler = BehaviorHandle.getInstance(context);
                bHandler.endEvent(context, eventId, eventLabel);
            }
        }
        catch (Throwable ex)
        {
            Logger.log("带附加数据和时长监测功能的事件结束出现异常：" + ex);
        }
    }

    /**
     * 发送瞬间自定义事件。<br>
     * 
     * @param context
     *            当前的Activity。
     * @param eventId
     *            事件ID<br>
     * @param eventLabel
     *            事件名称<br>
     * @param eventParamKey
     *            自定义参数名称 <br>
     * @param eventParamValue
     *            自定义参数的内容 <br>
     */
    public static void sendCustomEvent(Context context, String eventId, String eventLabel, String eventParamKey, String eventParamValue, String cs1, String cs2, String cs3,
            String cs4)
    {
        try
        {
            checkInitialized();
            // Custom events are gated by their own switch, separate from the timed and param
            // switches.
            if (canSend() && !ConfigHandle.getCustomEventSwitch().equals("0"))
            {
                EventData eData = new EventData(context, eventId, eventLabel, eventParamKey, eventParamValue, cs2, cs1, cs4, cs3);
                BehaviorHandle bHandler = BehaviorHandle.getInstance(context);
                // Begin and end run back to back with the same id and label, so the event is
                // opened and closed in one call and needs no matching `sendEvent`.
                bHandler.beginEvent(eData);
                bHandler.endEvent(context, eventId, eventLabel);
            }
        }
        catch (Throwable ex)
        {
            Logger.log("瞬间自定义事件出现异常：" + ex);
        }
    }

    /**
     * 发送带附加数据的瞬间事件。<br>
     * 
     * @param context
     *            当前的Activity。
     * @param eventId
     *            事件ID<br>
     * @param eventLabel
     *            事件名称<br>
     * @param parameters
     *            自定义参数 <br>
     */
    public static void sendParamEvent(Context context, String eventId, String eventLabel, Map parameters, String cs1, String cs2, String cs3, String cs4, String cs5, String cs6)
    {
        try
        {
            checkInitialized();
            // Param events have their own switch, but otherwise follow the same instant
            // begin-then-end pattern as `sendCustomEvent`.
            if (canSend() && !ConfigHandle.getParamEventSwitch().equals("0"))
            {
                EventData eData = new EventData(context, eventId, eventLabel, parameters, cs1, cs2, cs4, cs3, cs6, cs5, cs3);
                BehaviorHandle bHandler = BehaviorHandle.getInstance(context);
                bHandler.beginEvent(eData);
                bHandler.endEvent(context, eventId, eventLabel);
            }
        }
        catch (Throwable ex)
        {
            Logger.log("带附加数据的瞬间事件出现异常：" + ex);
        }
    }

    /**
     * 设置上一个ACTIVITY的名称。<br>
     * 
     * @param activityName
     *            上一个页面的名称<br>
     */
    public static void setReferActivity(String activityName)
    {
        // Stored as given, with no check; `getEncQueryStr` reads it later and URL-encodes it as
        // the referring page.
        referActivity = activityName;
    }

    /**
     * 判断string数据的非空判断.
     * 
     * @param fieldName
     *            字段名称
     * @param field
     *            实际值
     */
    private static void requireNonEmpty(String fieldName, String field)
    {
        // Rejects null, the literal text "null" in any case, and text that is blank after
        // trimming; for example "  " trims to "" and fails, while "0" passes.
        if (field == null || field.equalsIgnoreCase("null") || field.trim().equals(""))
        {
            Logger.log(fieldName + " value is empty");
            // Thrown without a message; inside `getEncQueryStr` the outer catch absorbs it, so the
            // query string comes back empty.
            throw new IllegalArgumentException();
        }
    }

    /**
     * 设置是否输出log，默认为true。 <br>
     * 
     * @param isLogEnable
     *            是否需要输出日志信息
     * @optional
     */
    public static void setLogEnabled(boolean isLogEnable)
    {
        // Only stores the flag; `isLogEnabled` returns it.
        logEnabled = isLogEnable;
    }

    /** The logged-in user the events are recorded for, or null. */
    private static String userId;

    /** Records the following events for the given user. */
    public static void setUserId(String id)
    {
        userId = id;
    }

    /** Records the following events for no user. */
    public static void clearUserId()
    {
        userId = null;
    }

    /**
     * Returns the id last passed to `setUserId`, or null before any call and after `clearUserId`.
     */
    public static String getUserId()
    {
        return userId;
    }

    /** 获取uuid */
    public static String getUuid()
    {
        return uuid;
    }

    /**
     * 参数设置及初始化.
     * 
     * @param context
     *            上下文环境实例
     */
    public synchronized static void init(Context context)
    {
        try
        {
            // `init` is synchronized and this flag is set only at the very end, so a second call
            // after success only logs, while a call after a failed attempt starts over.
            if (initialized)
            {
                Logger.log("MATrack has already initialized.");
                return;
            }
            Logger.log("MATrack initializing......");

            // 取得UUID
            try
            {
                // A null context leaves `appContext` at its previous value, which is null on the
                // first call.
                if (context != null)
                {
                    appContext = context;
                }
                // The stored id is kept if it is non-null, not the text "null", and at least 10
                // characters long. Otherwise the device id is tried, and a new id is generated
                // only if that also fails.
                String tempUuid = AndroidUtils.readStoredUuid(context);
                // 对uuid进行合法性判断
                if (tempUuid == null || tempUuid.equalsIgnoreCase("null") || tempUuid.length() < 10)
                {// 如果检测到uuid非法，那么进行uuid重新设定的动作。
                    tempUuid = AndroidUtils.readDeviceUuid(context);
                    // This check is stricter than the stored-id check: a device id needs more than
                    // 10 characters and must not be "Unknown". A 10-character device id is
                    // therefore replaced by a generated one.
                    if (tempUuid == null || tempUuid.equalsIgnoreCase("null") || tempUuid.length() <= 10 || tempUuid.equals("Unknown"))
                    {
                        // 如果读到的是非法的uuid，生成一个新的uuid并保存
                        uuid = AndroidUtils.generateUuid(context);
                        AndroidUtils.saveUuid(context, uuid);
                    }
                    else
                    {
                        // 如果读到合法的uuid，那么将其保存。
                        AndroidUtils.saveUuid(context, tempUuid);
                        uuid = tempUuid;
                    }
                }
                else
                {
                    // 校验合法，直接赋值
                    uuid = tempUuid;
                }
            }
            catch (Throwable et)
            {
                // Returning here leaves `initialized` false and starts nothing, so a later `init`
                // call repeats the whole id step.
                Logger.log("error when proc uuid.");
                return;
            }

            // 初始化读取配置文件的相关类
            if (context != null)
            {
                // With a null context `configHandle` is not assigned here, so unless an earlier
                // call set it, the first unguarded `readValue` below throws and `init` ends in the
                // outer catch.
                configHandle = ConfigHandle.getInstance(context);
            }
            // 读取配置中保存的发送模式,默认为3
            sendMode = 3;
            // SEND_MODE falls back to 3 when it is missing, "null" or not a number. For example,
            // "abc" raises NumberFormatException, which is caught, and 3 is kept.
            try
            {
                String strValue = configHandle.readValue("SEND_MODE");
                if (strValue != null && !strValue.equalsIgnoreCase("null"))
                {
                    sendMode = Integer.parseInt(strValue);
                }

            }
            catch (Throwable e2)
            {
                Logger.log("load send mode failed, and set wifi send default", e2);
            }
            // 读取HTTP发送目的地根
            sendTargetRoot = configHandle.readValue("BEH_SEND_TARGET_ROOT");
            // 初始化发送管理类
            DataSendManager sendManager = DataSendManager.getInstance(context);
            DataSendManager.prepare();

            // 如果没有启动发送线程,那么则启动发送线程
            if (!sendManager.isRunning())
            {
                // The send-manager thread is started only when `isRunning` reports false, so a
                // repeated `init` does not start a second copy while the first still reports
                // running.
                new Thread(DataSendManager.getInstance(context)).start();
            }

            // MANA_MANUAL为2且发送模式为4时,启动WIFI发送线程。
            if (configHandle.readValue("MANA_MANUAL").equalsIgnoreCase(String.valueOf(2)) && sendMode == 4)
            {
                // The WIFI sender starts only when MANA_MANUAL equals "2" (case-insensitive) and
                // the send mode is exactly 4; all other combinations skip it.
                new Thread(new NetworkSendTask(context, "WIFI")).start();
            }
            // This sender and the two collector threads below start on every `init` that gets this
            // far, with no running check.
            new Thread(new SendTask(context)).start();

            // 开始启动各种采集线程.
            new Thread(EventCollector.getInstance(context)).start();
            new Thread(ConfigSyncTask.getInstance(context)).start();
            // 采集信号强度
            signalListener = new SignalListener();
            // 创建BroadcastReceiver对象
            netInfoReceiver = new NetInfoBroadcastReceiver();
            // 创建IntentFilter对象
            connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // 注册Broadcast Receiver
            context.registerReceiver(netInfoReceiver, connectivityFilter);

            // 取得电话服务以侦听信号强度
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 完成初始化，设置标志为真以避免重复初始化。
            initialized = true;
        }
        catch (Throwable ex)
        {
            // Any exception after the threads above started still leaves `initialized` false, so
            // `checkInitialized` keeps rejecting calls while those threads run on.
            Logger.log("init error.", ex);
        }
    }

    /**
     * 开始带附加数据和时长监测功能的事件。<br>
     * 
     * @param context
     *            当前的Activity。
     * @param eventId
     *            事件ID<br>
     * @param eventLabel
     *            事件名称<br>
     * @param parameters
     *            自定义参数<br>
     */
    public static void beginParamEvent(Context context, String eventId, String eventLabel, Map parameters, String cs1, String cs2, String cs3, String cs4, String cs5, String cs6)
    {
        try
        {
            // Opens a timed event under the timed-event switch; it stays open in `BehaviorHandle`
            // until `sendEvent` closes it with the same id and label.
            checkInitialized();
            if (canSend() && !ConfigHandle.getTimedEventSwitch().equals("0"))
            {
                EventData eData = new EventData(context, eventId, eventLabel, parameters, cs1, cs2, cs4, cs3, cs6, cs5, cs3);
                BehaviorHandle bHandler = BehaviorHandle.getInstance(context);
                bHandler.beginEvent(eData);
            }
        }
        catch (Throwable ex)
        {
            Logger.log("带附加数据和时长监测功能的事件开始出现异常：" + ex);
        }
    }

    /**
     * 
     * 打开异常捕获开关.<br>
     * 设置默认的未捕获异常处理器.<br>
     * 
     * @param context
     *            上下文
     */
    public static void enableCrashReport(Context context)
    {

        try
        {
            checkInitialized();
            // Installed only if sending is allowed when this is called; a later `stopCollecting`
            // does not remove the handler.
            if (canSend() && !ConfigHandle.getCrashSwitch().equals("0"))
            {
                CrashHandler crashHandler = new CrashHandler("ACC_ExCEPTION", context);
                // This replaces the process-wide default handler for all threads, and each call
                // installs a new `CrashHandler` instance.
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            }
        }
        catch (Throwable ex)
        {
            Logger.log("onError捕获应用系统错误" + ex);
        }
    }

    /** 获取是否输出log，默认为true。 */
    public static boolean isLogEnabled()
    {
        return logEnabled;
    }

    /**
     * 启动滞留动作的调用. <br>
     * 
     * 
     * @param context
     *            当前正在打开的Activity。 <br>
     */
    public static void onResume(Context context)
    {
        try
        {
            checkInitialized();
            // Usage tracking also requires a non-null context; otherwise neither signal listening
            // nor the usage event starts.
            if (canSend() && context != null && !ConfigHandle.getUsageSwitch().equals("0"))
            {
                // 开始侦听信号强度
                try
                {
                    if (telephonyManager != null && signalListener != null)
                    {
                        // Signal-strength updates run only between `onResume` and `onPause`; a
                        // failure here is swallowed so that the usage event below is still
                        // recorded.
                        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                }
                catch (Throwable e)
                {
                }

                // This id must match the one `onPause` ends, or the usage interval is never
                // closed.
                EventData eData = new EventData(context, "ACT_USEAGE");

                BehaviorHandle bHandler = BehaviorHandle.getInstance(context);
                bHandler.beginEvent(eData);

            }

        }
        catch (Throwable ex)
        {
            Logger.log("onResume出现异常" + ex);
        }
    }

    public static boolean isUsageEnabled()
    {
        return usageEnabled;
    }

    /**
     * 结束滞留动作的调用。 <br>
     * 
     * @param context
     *            当前正在退出的Activity。<br>
     */
    public static void onPause(Context context)
    {
        try
        {
            checkInitialized();
            if (canSend() && context != null && !ConfigHandle.getUsageSwitch().equals("0"))
            {
                // 页面滞留时间监测
                BehaviorHandle bHandler = BehaviorHandle.getInstance(context);
                // Ends the usage event with an empty label; it is gated by the same switch as
                // `onResume`, so the pair is normally matched.
                bHandler.endEvent(context, "ACT_USEAGE", "");
                try
                {
                    if (telephonyManager != null && signalListener != null)
                    {
                        // LISTEN_NONE stops the signal callbacks that `onResume` started.
                        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
                    }
                }
                catch (Throwable e)
                {
                }

            }
        }
        catch (Throwable ex)
        {
            Logger.log("onPause出现异常" + ex);
        }
    }

    /**
     * 获取行为分析开关的状态.
     * 
     * @return true:打开 / false:关闭
     */
    public static boolean isBehaviorEnabled()
    {
        return behaviorEnabled;
    }
    
    /**
     * 启动发送线程，上传全部数据。
     * @optional
     * @param context
     * 			上下文
     */
    public static void uploadAll(Context context)
    {
    	try
        {
            checkInitialized();

            // Upload does not consult `canSend`; it needs only a prior `init` and a non-null
            // context, and starts a fresh `NetworkSendTask` thread on each call.
            if(context!=null)
            {
            	new Thread(new NetworkSendTask(context, "ALL")).start();
           	}
        }
        catch (Throwable ex)
        {
            Logger.log(ex+"");
        }
    }

    

    /**
     * 判断事件分析开关的状态.
     * 
     * @return true:打开 / false:关闭
     */
    public static boolean isEventEnabled()
    {
        return eventEnabled;
    }

    /**
     * 取得发送目标域
     * 
     * @return 发送目标域
     */
    public static String getSendTargetRoot()
    {
        return sendTargetRoot;
    }

    /**
     * 
     * 生成用于上报的查询字符串.
     * 
     * 
     * @param curActivity
     *            当前正在打开的Activity
     * @return 查询字符串
     */
    public static String getEncQueryStr(Context curActivity)
    {
        // Starts empty, and every failure path below leaves it empty, so callers get "" instead of
        // an exception.
        String encStr = "";
        try
        {
            // 检测用户是否可以进行收集
            if (curActivity == null || ConfigHandle.getQueryStrSwitch().equals("0"))
            {
                throw new IllegalArgumentException("param curActivity is null or stop to collect message.");
            }
            // 判断其是否已经初期化
            checkInitialized();

            // 获取uuid
            String currentUuid = uuid;

            // 获取会话序列.
            long sessionID = SessionHandle.getSessionId(curActivity, configHandle);

            String netInfo = "";

            String refActivityName = "";
            // 跳转的acName
            String activityName = "";

            String crash = "";

            try
            {
                // If one call in this block throws, the fields after it keep their "" defaults;
                // the finally block still normalizes all of them.
                netInfo = AndroidUtils.getNetInfo(curActivity);

                refActivityName = referActivity;

                // This is the runtime class name of the context passed in, for example the
                // concrete Activity subclass.
                activityName = curActivity.getClass().getName();

                EventData eData = SendTask.getLastCrashEvent();
                if (eData != null)
                {
                    crash = eData.getCrashInfo();
                }
            }
            catch (Throwable e)
            {
                Logger.log("unsupport encoding when  netInfo/uid/activity_name/ref_activity_name info：" + e.getMessage());
            }
            finally
            {
                // Each field maps null or the literal "null" (any case) to "", so "NULL" becomes
                // "" and any other value is kept.
                netInfo = (netInfo == null || netInfo.equalsIgnoreCase("null")) ? "" : netInfo;
                refActivityName = (refActivityName == null || refActivityName.equalsIgnoreCase("null")) ? "" : refActivityName;
                // The one-argument `encode` uses the platform default charset, while the OS,
                // library version and build fields below are encoded as UTF-8.
                refActivityName = URLEncoder.encode(refActivityName);
                activityName = (activityName == null || activityName.equalsIgnoreCase("null")) ? "" : activityName;
                crash = (crash == null || crash.equalsIgnoreCase("null")) ? "" : crash;
            }

            String os = "";

            // Only UnsupportedEncodingException is caught here, so a runtime failure in
            // `getOsInfo` goes to the outer catch and the whole result becomes "".
            try
            {
                os = URLEncoder.encode(AndroidUtils.getOsInfo(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.log("unsupport encoding when encode os info：" + e.getMessage());
            }
            finally
            {
                os = (os == null || os.equalsIgnoreCase("null")) ? "" : os;
            }

            String channel = "";
            String cv = "";

            try
            {
                // The channel is passed on without URL-encoding; only `cv` is encoded in this
                // block.
                channel = AndroidUtils.getChannelInfo(curActivity);
                cv = URLEncoder.encode(getLibVersion(curActivity), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.log("unsupport encoding when encode libv info：" + e.getMessage());
            }
            finally
            {
                channel = (channel == null || channel.equalsIgnoreCase("null")) ? "" : channel;
                cv = (cv == null || cv.equalsIgnoreCase("null")) ? "" : cv;
            }

            String dev_build = "";

            // As with the OS field, any error other than an encoding error escapes to the outer
            // catch.
            try
            {
                dev_build = URLEncoder.encode(AndroidUtils.getDevBuild(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.log("unsupport encoding when encode dev_build info：" + e.getMessage());
            }
            finally
            {
                dev_build = (dev_build == null || dev_build.equalsIgnoreCase("null")) ? "" : dev_build;
            }

            // imsi
            String imsi = AndroidUtils.getImsi(curActivity);
            // The IMSI is read outside any local try, so a failure here also empties the whole
            // result.
            imsi = (imsi == null || imsi.equalsIgnoreCase("null")) ? "" : imsi;

            String appv = "";
            String cp = "";
            String ifa = "";

            try
            {
                appv = configHandle.readValue("MANA_APPV");
                cp = configHandle.readValue("MANA_CHANNEL");

                // The IFA value gets a default of "0" rather than "" in the finally block below.
                ifa = AndroidUtils.getIfa(curActivity);

            }

            catch (Throwable ex)
            {
                Logger.log("appv  or  channel  参数出现异常 " + ex);
            }
            finally
            {
                // 特殊值处理，保证其返回的是一个有效的String类型值
                appv = (appv == null || appv.equalsIgnoreCase("null")) ? "" : appv;
                // appv超过20位时截取前20位
                if (appv != null && !appv.equalsIgnoreCase("null"))
                {
                    // App versions longer than 20 characters are cut to the first 20; a
                    // 25-character version keeps only characters 0 to 19.
                    if (appv.length() > 20)
                    {
                        appv = appv.substring(0, 20);
                    }
                }
                cp = (cp == null || cp.equalsIgnoreCase("null")) ? "" : cp;
                ifa = (ifa == null || ifa.equalsIgnoreCase("null")) ? "0" : ifa;
            }

            // UICC信息
            String uiccInfo = AndroidUtils.getUiccInfo(curActivity);
            // A missing UICC value becomes the fixed default "--0-0" instead of "".
            uiccInfo = (uiccInfo == null || uiccInfo.equalsIgnoreCase("null")) ? "--0-0" : uiccInfo;

            // app key
            String at = "";
            try
            {
                at = configHandle.readValue("MANA_APPKEY");
            }
            catch (Throwable t)
            {
                // Any failure to read the app key becomes a generic Exception, which the outer
                // catch turns into an empty result.
                throw new Exception("read appkey error when call method getEncQueryStr.");
            }

            // Checks run in the order uuid, session, app key, and the first failure stops the
            // build.
            requireNonEmpty("uuid", currentUuid);

            requireNonEmpty("sess_time", String.valueOf(sessionID));

            requireNonEmpty("at", at);

            encStr = QueryBuilder.build(currentUuid, refActivityName, appv, String.valueOf(sessionID), activityName, crash, String.valueOf(sessionID), os, channel, cp, cv, dev_build,
                    netInfo, imsi, ifa, uiccInfo, at);

            Logger.log("matk got, value is:" + encStr);

        }
        catch (Throwable et)
        {
            Logger.log("getEncQueryStr出现了异常" + et);
        }
        // Final guard so the caller never receives null or the text "null".
        return (encStr == null || encStr.equalsIgnoreCase("null")) ? "" : encStr;
    }

    /**
     * 检测是否初期化
     */
    public static void checkInitialized()
    {
        if (!initialized)
        {
            Logger.log("MATrack has not initialized! Please invoke Track.init(Context context) first!");
            // Unchecked and without a message; every public method in `Track` and `TrackLog`
            // catches Throwable around this call.
            throw new RuntimeException();
        }
    }

    /** 清除上个Activity的名称 */
    public static void clearReferActivity()
    {
        // After this, `getEncQueryStr` reports an empty referring page.
        referActivity = null;
    }

    /**
     * 资源的释放供该方法实现.<br>
     */
    public static void release()
    {
        try
        {
            // Calling `release` before `init` only logs; each cleanup step below has its own
            // catch, so one failing step does not skip the next.
            checkInitialized();
            try
            {
                // 注销侦听
                appContext.unregisterReceiver(netInfoReceiver);
            }
            catch (Throwable e)
            {
            }
            try
            {
                if (telephonyManager != null && signalListener != null)
                {
                    // Stops the signal callbacks in case `onPause` was never called.
                    telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
                }
            }
            catch (Throwable e)
            {
            }

            // Only the flag is reset; `uuid`, `configHandle` and the other statics keep their
            // values for the next `init`.
            initialized = false;

        }
        catch (Throwable ex)
        {
            Logger.log(ex + "");
        }
    }

    /**
     * 外界调用的停止收集.
     */
    public synchronized static void stopCollecting()
    {
        // No method in `Track` sets this back to true, so from here `canSend` returns false, even
        // after `release` and a new `init`.
        collectEnabled = false;
    }

    /**
     * 判断初始化后的发送状况。
     * 
     * 
     * @return 是否可以发送
     */
    public static boolean canSend()
    {
        boolean result = false;

        try
        {
            checkInitialized();
            if (initialized)
            {
                try
                {
                    // SEND_MODE is re-read on every call, so a changed config applies without a
                    // new `init`. A non-numeric value keeps the last good `sendMode`.
                    String strValue = configHandle.readValue("SEND_MODE");
                    if (strValue != null && !strValue.equalsIgnoreCase("null"))
                    {
                        sendMode = Integer.parseInt(strValue);
                    }
                }
                catch (NumberFormatException ex)
                {
                    Logger.log(ex);
                }

                // Mode 5 blocks sending: SEND_MODE "5" gives false, while for example "3" gives
                // true as long as collection has not been stopped.
                if (sendMode != 5 && collectEnabled)
                {
                    result = true;
                }
            }
        }
        catch (Throwable ex)
        {
            // Any failure, including the not-initialized exception, makes the result false.
            Logger.log("判断是否应该发送行为出现异常" + ex);
            ex.printStackTrace();
        }
        return result;
    }
}
