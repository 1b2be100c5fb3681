/*
 * The app's start screen, which also hosts the local bookshelf. onCreate loads preferences and the
 * skin, shows a welcome or loading view, starts the download service, builds the channel
 * navigation and main content inside a FlipScrollLayout without showing it yet, and starts Wi-Fi
 * handling. showStartupPage, or onActivityResult with result code 0, later puts that layout on
 * screen and runs the one-time steps: upgrade dialog, shortcuts, status bar height and freeing the
 * background bitmap. The static instance and running flags are shared with the rest of the
 * package. Key, pause and resume events go to the bookshelf or the web page, whichever is the
 * first child of contentLayout.
 */
package com.obletec.bplusc.bookshelf;


import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.drm.DrmTicketTask;
import com.obletec.bplusc.database.WelcomeInfoDb;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.model.WelcomeImage;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.LocalLogUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.BaseContentView;
import com.obletec.bplusc.reader.ui.mainscreen.ChannelNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.ChannelSwitchListener;
import com.obletec.bplusc.reader.ui.mainscreen.FlipScrollLayout;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.mainscreen.WakeupListener;
import com.obletec.bplusc.web.NewsstandWebPage;
import com.ophone.reader.wifi.connecter.WifiConnecter;
import com.ophone.reader.wifi.connecter.WifiConnectionChecker;
import com.beldetix.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class LocalMainActivity extends CMActivity {
	/**
	 * Set in initConfig and cleared at the end of a full onDestroy; onCreate checks it to tell a
	 * relaunch that was only brought to front from a real start.
	 */
	private static LocalMainActivity instance = null;
	/**
	 * Static, so it is shared with any second instance. It is false until the main screen is shown
	 * by showStartupPage or by onActivityResult with result 0; key handling, onNewIntent and
	 * onDestroy all branch on it.
	 */
	static boolean running = false;

	/**
	 * Assigned to this in initConfig; the bookshelf, Wi-Fi checker and preference calls that run
	 * after initConfig rely on it.
	 */
	Context context;

	private NotificationDispatcher notificationDispatcher;

	LocalBookShelf bookShelf;
	NewsstandWebPage webPage;

	private ScrawlDialog startupDialog;

	/**
	 * Holds the last bitmap decoded by loadLoadingBackground or loadLoginBackground, so
	 * recycleBackground can free it once the main screen replaces the loading view.
	 */
	private Bitmap background;
	/**
	 * Skin state at the last check; refreshSkinIfChanged compares it with ThemeResources to decide
	 * whether to rebuild.
	 */
	private boolean nightMode;

	public RelativeLayout titleBar;
	TextView bookShelfTab;
	TextView newsPaperTab;
	private TextView updateCountView;
	private ImageButton channelSwitchButton;
	private ImageButton menuButton;
	private ImageButton bookStoreButton;
	LinearLayout contentLayout;

	private IntentFilter filter;
	/**
	 * Screen width minus the title image width, computed in initViews and given to both the
	 * navigation view and the flip layout so they share one width.
	 */
	private int channelWidth;

	private BaseContentView mainView;
	ChannelNavigationView channelNavigation;
	FlipScrollLayout mainScreenPopup;

	private final int modeChannel = 1;
	private final int modeContent = 2;
	private final int modeNone = 0;
	/**
	 * Delay before the channel message is sent while the flip layout snaps back from the channel
	 * list to the content.
	 */
	private final int switchDelayMs = 300;
	/**
	 * Set by jumpToChannel to switchDelayMs in channel mode and to 0 otherwise.
	 */
	private int currentDelay = switchDelayMs;
	/**
	 * Starts in content mode; dispatchKeyEvent and jumpToChannel branch on it.
	 */
	int viewMode = modeContent;

    private WifiCallback wifiCallback = null;

    /**
     * Launcher broadcast actions used by removeShortcut and installShortcut.
     */
    private final String uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private final String installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
    private final String loadingTag = "Loading";
    /**
     * Appended to every broadcast action name in this class, for example "SKIN_SWITCH_BROADCAST" +
     * packageName, so the actions are tied to this package.
     */
    private final String packageName = "com.beldetix.client";

	private final String launcherAuthority = "com.android.launcher2.settings";
	private final Uri favoritesUri = Uri.parse("content://" + launcherAuthority + "/favorites");

	/**
	 * True between onResume and onPause.
	 */
	boolean resumed;

	/** The event name and label the screen's listeners report with startTrackOnEvent. */
	String titleOne;
	String titleTwo;

	/**
	 * Set only when initContentView shows the intro page.
	 */
	boolean introShown;
	/**
	 * Lets showStartupPage send the user to the new-function page at most once per activity
	 * instance.
	 */
	private boolean firstLaunch = true;
	/**
	 * Set when onCreate finishes a brought-to-front relaunch early, so onDestroy skips the
	 * teardown that would clear the shared static instance.
	 */
	private boolean duplicate;

	WakeupListener wakeupListener = new LocalMainMenuCallback(this);

	private BroadcastReceiver receiver = new LocalMainReceiver(this);

	private ChannelSwitchListener channelSwitchListener = new LocalMainChannelCallback(this);

	/**
	 * Receives the delayed messages from jumpToChannel, each carrying the channel name under
	 * CHANNEL_TAG_KEY.
	 */
	private Handler handler = new ChannelTagHandler(this);

	protected View.OnClickListener bookShelfClickListener = new BookshelfTabClickListener(this);

	LoginResultListener listener = new LoginStateListener(this);

	protected View.OnClickListener newsPaperClickListener = new LocalSearchClickListener(this);

	protected View.OnClickListener channelSwitchClickListener = new BookshelfSideflipClickListener(this);

	protected View.OnClickListener menuClickListener = new MenuClickListener(this);

	protected View.OnClickListener bookStoreClickListener = new StoreClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counts the app start before any other setup.
		TrackManager.getInstance().onEvent(this, "start_app", "sa_start_app");
        ThemeResources.init(this.getApplicationContext());
		NetworkManager.getInstance(this).init();
		// Preferences are loaded and the first-login flag cleared before any later step reads
		// them.
		ReaderPreferences.load(context);
		ReaderPreferences.setFirstLogin(false);
		ReaderPreferences.commit();

		// The saved skin is loaded before any view is built, so the drawables fetched through
		// ThemeResources match it.
		ThemeResources.loadSkin(ReaderPreferences.getSkinMode());

		// an existing instance is brought to front instead of starting anew
		if (instance != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// With the flag set, onDestroy returns early, leaving the running instance's static
			// state alone.
			duplicate = true;
			this.finish();
			return;
		}

		// Stays false until the main screen replaces the welcome or loading view.
		running = false;

		// A window feature must be requested before setContentView, which initContentView calls a
		// few lines later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		getWindow().setBackgroundDrawableResource(R.color.white);

		// With no saved channel id, the id from resources is saved and used as the device id;
		// otherwise the saved one is used.
		if (ReaderPreferences.getChannelId() == null) {
			ReaderPreferences.setChannelId(getResources().getString(R.string.channel_id));
			HttpStorageUtils.setDeviceId(getResources().getString(R.string.channel_id));
		} else {
			HttpStorageUtils.setDeviceId(ReaderPreferences.getChannelId());
		}

		initScreenMetrics();
		// Shows the welcome or loading view at once; the main screen built in initViews is not
		// shown until showStartupPage.
		initContentView();
		startDownloadService();

		// The night-skin check runs before initViews so updateUiResource applies the right skin.
		checkNightSkin();
		// initConfig sets context and instance, which initViews and initWifi use, so it must come
		// before them.
		initConfig();
		initViews();
		initWifi();

		// The scripts are copied into the app's data directory, where web pages can load them as
		// local files.
		copyJsAssets(this, "file:///android_asset/js/jquery-1.8.2.min.js", jqueryDir);
	}

	private final String jqueryDir = "/data/data/com.beldetix.client/jquery/";

	/**
	 * Copies each script asset only when its target file is missing, so a file already on disk is
	 * never replaced. Any exception is printed and the partly written file removed, and the files after the failing one are not
	 * copied in this call.
	 */
	public static void copyJsAssets(Context ctx, String path, String dest) {
		// Each of the three scripts has its own target file in dest; dest must end with a
		// separator.
		String fn = dest + "jquery-1.8.2.min.js";
		String fz = dest + "zepto.js";
		String fs = dest + "b2c-at-client.js";

		File file = new File(dest);
		if (!file.exists()) {
			// mkdir creates only the last directory, so the parent of dest must already exist.
			file.mkdir();
		}

		InputStream is = null;
		FileOutputStream fos = null;
		String current = null;
		try {
			// One 7 KB buffer is reused for all three copies.
			byte[] buffer = new byte[7 * 1024];
			int count = 0;
				
			if (!new File(fn).exists()) {
				is = ctx.getResources().getAssets().open("js/jquery-1.8.2.min.js");
				// current names the file being written, so a failure during the copy deletes this
				// partial file instead of leaving a truncated script that the exists() check would
				// keep forever.
				current = fn;
				fos = new FileOutputStream(fn, false);
				// Bytes are copied until read returns no more data.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				// Cleared once the file is closed, so a later failure does not delete a finished
				// file.
				current = null;
			}
			
			if (!new File(fz).exists()) {
				is = ctx.getResources().getAssets().open("js/zepto.js");
				current = fz;
				fos = new FileOutputStream(fz, false);
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				current = null;
			}
			
			if (!new File(fs).exists()) {
				is = ctx.getResources().getAssets().open("js/b2c-at-client.js");
				current = fs;
				fos = new FileOutputStream(fs, false);
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				current = null;
			}

		} catch (Exception e) {
			// The output stream is closed before the partial file is deleted.
			e.printStackTrace();
			FileUtils.closeQuietly(fos);
			if (current != null) {
				new File(current).delete();
			}
		} finally {
			// Releases whichever streams the exception left open.
			FileUtils.closeQuietly(is);
			FileUtils.closeQuietly(fos);
		}
	}

	private void installShortcut() {
        // The shortcut relaunches this activity as a launcher entry in a new or reset task.
        Intent shortcutIntent = new Intent(getApplicationContext(), LocalMainActivity.class);
        shortcutIntent.setClass(this, LocalMainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent intent = new Intent(installShortcutAction);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        // The "duplicate" extra set to false asks the launcher not to add a second copy of an
        // existing shortcut.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this,
                        R.drawable.cmcc_mainmenu_mobilereader));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(intent);
	}

    /**
     * Runs only when the version reported by ErrorMessages differs from the saved client version
     * and no SMS wake-up is in progress. The JS cache is cleared, with errors ignored, a dialog is
     * shown, and the new version is saved so the dialog appears once per version.
     */
    private void showUpgradeDialog() {
        ReaderPreferences.load(this);
        String newVersion = ErrorMessages.getVersion();
        if ((newVersion != null) && !newVersion.equals(ReaderPreferences.getClientVersion()) && !SMS_wakeup.isWakingUp()) {
            try {
            	LocalLogUtils.clearJsCache();
			} catch (Exception e) {
			}
            startupDialog = new ScrawlDialog(this, "2");

            if (startupDialog != null) {
                startupDialog.show();

                ReaderPreferences.setClientVersion(newVersion);
                ReaderPreferences.commit();
            }
        }
    }

	/**
	 * Broadcasts an action that a listening-book screen can receive to finish itself.
	 */
	final void finishListeningBook() {
		Intent intent = new Intent();
		intent.setAction("com.beldetix.client.linsteningbook.finishliteningself");
		sendBroadcast(intent);
	}

	private void saveWindowFrame() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// The top of the visible display frame is the status bar height; a frame whose top is 50
		// px saves 50.
		int statusBarHeight = frame.top;

		ReaderPreferences.load(context);

		ReaderPreferences.setStatusBarHeight(statusBarHeight);

		ReaderPreferences.commit();
	}

	/**
	 * Creates the bookshelf on first use, so callers get a shelf even after rebuildBookShelf or
	 * onDestroy set the field to null.
	 */
	final LocalBookShelf getBookShelf() {
		if (bookShelf == null)
			bookShelf = new LocalBookShelf(context, this);

		return bookShelf;
	}

	/**
	 * Created lazily; registerReceivers also sets the field directly.
	 */
	final NotificationDispatcher getNotificationDispatcher() {
		if (notificationDispatcher == null) {
			notificationDispatcher = NotificationDispatcher.getInstance(this);
		}
		return notificationDispatcher;
	}

	public static LocalMainActivity getInstance() {
		return instance;
	}

	/**
	 * Builds a reader intent from the extras of a notification or wake-up intent. Content type 1
	 * opens the book reader, 2 the comic reader, 3 the magazine reader and 5 the listening-book
	 * screen; any other value builds nothing. A data URI then overrides that choice with the local
	 * book reader. With neither, nothing is started.
	 */
	private void openNotification(Intent originIntent) {
		Intent intent = null;

		int notify_contentType = originIntent.getIntExtra("notification_contentType", 0);

		switch (notify_contentType) {
		case 1:
			intent = new Intent(getApplicationContext(), BookReader.class);
			intent.putExtra("CONTENT_ID_TAG", originIntent.getStringExtra("CONTENT_ID_TAG"));
			intent.putExtra("BOOKNAME_TAG", originIntent.getStringExtra("BOOKNAME_TAG"));
			intent.putExtra("PATH", originIntent.getStringExtra("PATH"));
			// The book reader gets a chapter id only when one was sent; the other readers always
			// get the extra, possibly null.
			if (originIntent.getStringExtra("CHAPTER_ID_TAG") != null)
				intent.putExtra("CHAPTER_ID_TAG", originIntent.getStringExtra("CHAPTER_ID_TAG"));
			// A missing chapter number becomes 0.
			intent.putExtra("CHAPTER_NUM_TAG", originIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
			intent.putExtra("DOWNLOAD_FLAG", true);
			intent.putExtra("BIG_LOGO_TAG", originIntent.getStringExtra("BIG_LOGO_TAG"));
			intent.putExtra("COME_FROM_OFFLINE", true);
			break;

		case 2:
			intent = new Intent(getApplicationContext(), ComicReader.class);
			intent.putExtra("BOOKNAME_TAG", originIntent.getStringExtra("BOOKNAME_TAG"));
			intent.putExtra("CONTENT_ID_TAG", originIntent.getStringExtra("CONTENT_ID_TAG"));
			intent.putExtra("CHAPTER_ID_TAG", originIntent.getStringExtra("CHAPTER_ID_TAG"));
			intent.putExtra("CHAPTER_NAME_TAG", originIntent.getStringExtra("CHAPTER_NAME_TAG"));
			intent.putExtra("CHAPTER_NUM_TAG", originIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
			intent.putExtra("DOWNLOAD_FLAG", true);
			intent.putExtra("BIG_LOGO_TAG", originIntent.getStringExtra("BIG_LOGO_TAG"));
			intent.putExtra("COME_FROM_OFFLINE", true);
			intent.putExtra("NotifyFlag", true);
			break;

		case 3:
			intent = new Intent(getApplicationContext(), MagazineReader.class);
			intent.putExtra("CONTENT_ID_TAG", originIntent.getStringExtra("CONTENT_ID_TAG"));
			intent.putExtra("BOOKNAME_TAG", originIntent.getStringExtra("BOOKNAME_TAG"));
			intent.putExtra("CHAPTER_NUM_TAG", originIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
			intent.putExtra("DOWNLOAD_FLAG", true);
			intent.putExtra("BIG_LOGO_TAG", originIntent.getStringExtra("BIG_LOGO_TAG"));
			intent.putExtra("COME_FROM_OFFLINE", true);
			break;
		case 5:
			intent = new Intent(getApplicationContext(), ListeningBookActivity.class);
			intent.putExtra("CONTENT_ID_TAG", originIntent.getStringExtra("CONTENT_ID_TAG"));
			intent.putExtra("CHAPTER_ID_TAG", originIntent.getStringExtra("CHAPTER_ID_TAG"));
			intent.putExtra("CHAPTER_NAME_TAG", originIntent.getStringExtra("CHAPTER_NAME_TAG"));
			intent.putExtra("CHAPTER_NUM_TAG", originIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
			intent.putExtra("BOOKNAME_TAG", originIntent.getStringExtra("BOOKNAME_TAG"));
			intent.putExtra("DOWNLOAD_FLAG", true);
			intent.putExtra("BIG_LOGO_TAG", originIntent.getStringExtra("BIG_LOGO_TAG"));
			intent.putExtra("COME_FROM_OFFLINE", true);
			String bookDesc = originIntent.getStringExtra("BOOK_DESC_TAG");
			// The description is passed only when it is neither null nor empty.
			if (bookDesc != null && !bookDesc.equals("")) {
				intent.putExtra("BOOK_DESC_TAG", bookDesc);
			}
			break;
		}

		// a file uri opens the local book reader instead
		Uri uri = originIntent.getData();
		if (uri != null) {
			intent = new Intent(getApplicationContext(), LocalBookReader.class);
			intent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.FROM_LOCAL_IMPORT);
			intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, uri.getPath());
			// REORDER_TO_FRONT brings an already running local reader to the front instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}

		if (intent != null)
			startActivity(intent);
	}

	/**
	 * Uses the saved login image when the file exists. If decoding fails, background is null and
	 * the loading image is used instead. Without the file, the saved login image id is set to "-1"
	 * before the loading image is used.
	 */
	private void setLoginBackground(MaskingImageView content) {
		if (hasLoginPage()) {
			content.setBackgroundDrawable(loadLoginBackground());
			if (content.getBackground() == null || background == null)
				content.setBackgroundDrawable(loadLoadingBackground());
		} else {
			ReaderPreferences.setLoginImageId("-1");
			ReaderPreferences.commit();
			content.setBackgroundDrawable(loadLoadingBackground());
		}
	}

	/**
	 * With useTargetPackage true the shortcut target is package targetPackage and class
	 * targetPackage.activityName. For example
	 * "com.beldetix.client" and "Loading" give com.beldetix.client/com.beldetix.client.Loading. With
	 * useTargetPackage false the package is this app's own.
	 */
	private void removeShortcut(String shortcutname, String targetPackage, String activityName, boolean useTargetPackage) {
		String newActivity;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// For example targetPackage "com.obletec.bplusc.bookshelf" and activityName
		// "LocalMainActivity" give the class com.obletec.bplusc.bookshelf.LocalMainActivity.
		newActivity = targetPackage + "." + activityName;
		if (!useTargetPackage) {
			intent.setComponent(new ComponentName(this.getPackageName(), newActivity));
		} else {
			intent.setComponent(new ComponentName(targetPackage, newActivity));
		}
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(uninstallShortcutAction);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutname);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	final void jumpToChannel(String channelName) {
		// In channel mode the flip layout first snaps back to the content and the message waits
		// 300 ms for it; in content mode it is sent at once.
		if (viewMode == modeChannel) {
			currentDelay = switchDelayMs;
			mainScreenPopup.snapToContent();
		} else {
			currentDelay = 0;
		}

		Bundle data = new Bundle();
		data.putString("CHANNEL_TAG_KEY", channelName);
		Message message = Message.obtain();
		message.setData(data);
		handler.sendMessageDelayed(message, currentDelay);
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * The screen size in pixels is saved for use by the HTTP storage helpers.
	 */
	private void initScreenMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		HttpStorageUtils.saveResolution(dm.widthPixels, dm.heightPixels);

	}

	private void startDownloadService() {
		// binds the presenters to the main service; it also gives the service helpers their context
		AbsPresenter.init(getApplicationContext());
		Intent intent = new Intent(this, DownloadContentService.class);
		startService(intent);
	}

	/**
	 * WifiConnectionChecker is set up with context, so this must run after initConfig. With the
	 * WLAN-first preference, a connecter tries to connect and reports to the callback; otherwise
	 * the callback starts straight away.
	 */
	private void initWifi() {
		wifiCallback = new WifiCallback(this);
		WifiConnectionChecker.init(context);

        if (ReaderPreferences.isWlanFirst()) {
            wifiConnecter = new WifiConnecter(this, wifiCallback);
            wifiConnecter.connect();
        }
        else
            wifiCallback.start();
	}

	private void initConfig() {
		context = this;
		// From here on getInstance returns this activity.
		instance = this;

		new DismissOnClickListener().attach(this);

		ReaderPreferences.load(context);
		// A saved font size of 0 means none has been chosen yet, so a default is picked once and
		// saved.
		if (ReaderPreferences.getSettingFontsize() == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			// Width times height, so orientation does not matter: 720x1280 gives 921600, equal to
			// 1280*720, so 22; 480x800 gives 384000, so 21.
			float resolution = width * height;

			// 1280x720 and 1920x1080 screens get the larger default font size
			if (resolution != 1280 * 720 && resolution != 1920 * 1080)
				ReaderPreferences.setSettingFontsize(21);
			else
				ReaderPreferences.setSettingFontsize(22);

			ReaderPreferences.commit();
		}
	}

	private WifiConnecter wifiConnecter = null;

	/**
	 * The welcome page is used only when welcome info exists, the first image is cached and it has
	 * been shown fewer than 3 times. Counts 0, 1 and 2 show it and add one, and from 3 on the
	 * login or loading background is shown. In every case the main screen comes later.
	 */
	private void initContentView() {
		int displayCount = ReaderPreferences.getWelcomeImageDisplayCount();
		List<WelcomeImage> welcomeInfoList = WelcomeInfoDb.getInstance(this).getWelcomeInfo();
		if (welcomeInfoList != null && !welcomeInfoList.isEmpty() && StorageUtils.hasCachedImage(welcomeInfoList.get(0).getImageUrl())) {
			if (displayCount < 3) {
				introPageView = new IntroPageView(this, new LoadingDismisser(this));
				setContentView(introPageView);
				introShown = true;

				ReaderPreferences.setWelcomeImageDisplayCount(displayCount + 1);
			} else {
				MaskingImageView content = new MaskingImageView(this);
				content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				setLoginBackground(content);
				setContentView(content);
			}
		} else {
			MaskingImageView content = new MaskingImageView(this);
			content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setLoginBackground(content);
			setContentView(content);
		}
	}

	/**
	 * Marks the activity running. When this is not the first call, the version is unknown, or it
	 * matches the saved version, the main screen is shown and the one-time steps run. Otherwise
	 * the first call after a version change opens the new-function page for result and starts the
	 * DRM ticket task; the main screen then appears in onActivityResult with result code 0.
	 */
	final void showStartupPage() {
		String version = ErrorMessages.getVersion();
		String cachedVersion = ReaderPreferences.getClientVersion();
		running = true;
		if (!firstLaunch || version == null || version.equals(cachedVersion)) {
			setContentView(mainScreenPopup);

			WifiConnectionChecker.prepare(context.getApplicationContext(), null);
			// showUpgradeDialog only acts when the versions differ, so on this path it does
			// nothing unless the version is unknown here or another call changed the saved value.
			showUpgradeDialog();
			createShortcuts();
			saveWindowFrame();
			// The loading bitmap is no longer on screen once the main layout replaces it.
			recycleBackground();
		} else {
			firstLaunch = false;
			Intent i = new Intent(context, NewFunctionRemindPageActivity.class);
			startActivityForResult(i, 0);

			new DrmTicketTask().execute(Boolean.valueOf(true));
			// A saved version means an earlier install existed, and only then is the memory
			// setting turned on.
			if (cachedVersion != null) {
				ReaderPreferences.setMemoryAlwaysSetting(true);
				ReaderPreferences.commit();
			}
		}
	}

	private BitmapDrawable loadLoadingBackground() {

		InputStream in = LocalMainActivity.this.getResources().openRawResource(
				R.drawable.offline_loading_bg);
		try {
			// The decoded bitmap is kept in background so recycleBackground can free it later.
			background = BitmapFactory.decodeStream(in);
		} finally {
			FileUtils.closeQuietly(in);
		}

		return new BitmapDrawable(getResources(), background);
	}

	private BitmapDrawable loadLoginBackground() {

		// decodeFile yields null for a missing or unreadable file; setLoginBackground checks
		// background for that case.
		background = BitmapFactory.decodeFile(StorageUtils.getImagesDir() + "LoginPage.png");

		return new BitmapDrawable(getResources(), background);
	}

	private void recycleBackground() {
		// The null and isRecycled guards make repeated calls harmless.
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
	}

	final void startSplashTimer() {
		LocalMainHandler localMainHandler = new LocalMainHandler(this);
		// Message 0 reaches LocalMainHandler after 2000 ms.
		localMainHandler.sendEmptyMessageDelayed(0, 2000);
	}

	final void registerReceivers() {
		notificationDispatcher = NotificationDispatcher.getInstance(this);

		Intent intent = getIntent();
		AppLogger.debug("tag", "LocalMainActivity : intent.getBooleanExtra(SMS_wakeup.SMS, false) = "
				+ intent.getBooleanExtra("SMS", false));

		// A wake-up launch skips the splash and shows the main screen at once, releasing the intro
		// page. A download notification opens its wrapped intent directly, and any other wake-up
		// shows the loading view and hands the wrapped intent to the dispatcher.
		if (intent.getBooleanExtra("SMS", false)) {
			if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
				showStartupPage();
				if (introPageView != null) {
					introPageView.release();
					introPageView = null;
				}
				openNotification((Intent) (getIntent().getExtras().get("SMS_wakeupintent")));
			} else {
				showStartupPage();
				if (introPageView != null) {
					introPageView.release();
					introPageView = null;
				}
				Bundle bundle = getIntent().getExtras();
				Intent smsIntent = (Intent) bundle.get("SMS_wakeupintent");
				SMS_wakeup.showLoading(context, wakeupListener);
				notificationDispatcher.dispatch(smsIntent);
			}
		}

		filter = new IntentFilter();
		filter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCH" + packageName);
		filter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAY" + packageName);
		filter.addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION" + packageName);
		filter.addAction("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATE" + packageName);
		filter.addAction("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION" + packageName);
		filter.addAction("SKIN_SWITCH_BROADCAST" + packageName);
		// The receiver is registered on the application context; receiverRegistered lets onDestroy
		// unregister it only when this ran.
		getApplicationContext().registerReceiver(receiver, filter);
		receiverRegistered = true;
	}

	IntroPageView introPageView;
	private boolean receiverRegistered;

	private void initViews() {
		// For example a 720 px wide screen and a 100 px title image dimension give a channel width
		// of 620.
		channelWidth = getWindowManager().getDefaultDisplay().getWidth()
				- (int) getResources().getDimension(R.dimen.top_title_image_width);

		mainView = new LocalMainViewFactory(this, this);

		channelNavigation = new ChannelNavigationView(this, channelWidth);
		channelNavigation.setListener(channelSwitchListener);
		String latestChannel = ReaderPreferences.getLatestEnteredChannel();
		// A saved latest channel of "47" is replaced with "1", and the change is saved before the
		// navigation uses it.
		if ("47".equals(latestChannel)) {
			latestChannel = "1";
			ReaderPreferences.setLatestEnteredChannel("1");
			ReaderPreferences.commit();
		}
		channelNavigation.setChannel(latestChannel);

		// The flip layout holds the channel list first and the main view second, and sends the
		// dismiss action that the receiver also listens for.
		mainScreenPopup = new FlipScrollLayout(this, channelWidth);
		mainScreenPopup.setBroadcastAction("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION" + packageName);
		mainScreenPopup.addView(channelNavigation);
		mainScreenPopup.addView(mainView);

		contentLayout = (LinearLayout) mainView.findViewById(R.id.local_content_view);

		channelSwitchButton = (ImageButton) mainView.findViewById(R.id.top_title_channel_switch_button);
		menuButton = (ImageButton) mainView.findViewById(R.id.title_menu_btn);
		bookStoreButton = (ImageButton) mainView.findViewById(R.id.title_online_book_store_btn);

		// updateUiResource also assigns bookShelfTab, newsPaperTab and updateCountView, so it must
		// run before the listeners below. It reads contentLayout and channelNavigation, so those
		// must already be set.
		updateUiResource();

		bookShelfTab.setOnClickListener(bookShelfClickListener);
		newsPaperTab.setOnClickListener(newsPaperClickListener);
		channelSwitchButton.setOnClickListener(channelSwitchClickListener);
		menuButton.setOnClickListener(menuClickListener);
		bookStoreButton.setOnClickListener(bookStoreClickListener);

		// Added as the first child of contentLayout, which is what isBookShelfShown checks.
		bookShelf = new LocalBookShelf(context, this);
		contentLayout.addView(bookShelf);
	}

	private void checkNightSkin() {
		// fall back to the default skin when the night skin can't be loaded
		if ("com.ophone.reader.skin.night".equals(ReaderPreferences.getSkinMode()) && !ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
			ThemeResources.loadSkin("");
			ReaderPreferences.setSkinMode("default");
			ReaderPreferences.setNightTheme(false);
			ReaderPreferences.commit();
		}
		// Records the skin actually in use after any fallback.
		nightMode = ThemeResources.isNightMode();
	}

	/**
	 * Replaces the bookshelf with a new one so it picks up a changed skin. The static last book
	 * path is saved before the old shelf is destroyed and restored after the new one is built. If
	 * the shelf header was visible, a broadcast is sent. The bookshelf tab is then selected and
	 * the new shelf shown.
	 */
	private void rebuildBookShelf() {
		boolean selecting = bookShelf.getHeaderView().getView().getVisibility() == View.VISIBLE;
		String historyPath = LocalBookShelf2.lastBookPath;

		bookShelf.onDestroy();
		bookShelf = null;

		bookShelf = new LocalBookShelf(context, this);

		LocalBookShelf2.lastBookPath = historyPath;

		if (selecting) {
			Intent intent = new Intent("GET_RECOMMENDMSG_CHANGE_TO_NIGHT" + packageName);
			context.sendBroadcast(intent);
		}

        bookShelfTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tab_select_bar));
        newsPaperTab.setBackgroundDrawable(null);

		contentLayout.removeAllViews();
		contentLayout.addView(bookShelf);
	}

	final boolean isBookShelfShown() {
		// False before initViews and after onDestroy clear contentLayout, and whenever another
		// view is the first child.
		return contentLayout != null ? contentLayout.getChildAt(0) instanceof LocalBookShelf : false;
	}

	final void showBookShelf() {
        bookShelfTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tab_select_bar));
        newsPaperTab.setBackgroundDrawable(null);
		contentLayout.removeAllViews();
		// Goes through getBookShelf so a shelf set to null by a rebuild or teardown is recreated.
		contentLayout.addView(getBookShelf());
	}

	private void returnToBookShelf() {
		// Finishes the other screens tracked by SuperAbstractActivity before the shelf is shown
		// here.
		SuperAbstractActivity.finishAllActivities();
		showBookShelf();
	}

	private void logoutToChannel() {
		// Broadcasts a jump to channel "1" and a web view refresh, then returns to the shelf.
		Intent i = new Intent("CHANNEL_JUMP_ACTION" + packageName);
		i.putExtra("CHANNEL_TAG_KEY", "1");
		sendBroadcast(i);

		Intent refreshIntent = new Intent("WEB_VIEW_REFRESH_ACTION" + packageName);
		sendBroadcast(refreshIntent);

		returnToBookShelf();
	}

	private void createShortcuts() {
		// Removes shortcuts under the old app name for two targets: a Loading class in another
		// package and this activity in this app's package.
		removeShortcut(context.getResources().getString(R.string.old_app_name), "com.beldetix.client", "Loading", true);
		removeShortcut(context.getResources().getString(R.string.old_app_name), "com.obletec.bplusc.bookshelf",
				"LocalMainActivity", false);

		// The new shortcut is installed once, and a saved flag keeps later starts from adding it
		// again.
		if (!ReaderPreferences.isBplusCShortcut()) {
			installShortcut();
			ReaderPreferences.setBplusCShortcut(true);
			ReaderPreferences.commit();
		}
	}

	/**
	 * Hides the badge for null or "0". A value longer than two characters shows "new", so "7"
	 * shows 7 and "123" shows new. Does nothing before updateUiResource sets the view or after
	 * onDestroy clears it.
	 */
	public void setUpdateCount(String count) {

		if (updateCountView != null) {

			if (null != count && !count.equals("0")) {

				if (count.length() > 2) {
					count = "new";
				}

				updateCountView.setVisibility(View.VISIBLE);
				updateCountView.setText(count);
			} else {
				updateCountView.setVisibility(View.GONE);
			}
		}
	}

	public boolean hasLoginPage() {
		// StorageUtils gets its context before getImagesDir is used.
		StorageUtils.setContext(getApplicationContext());
		File loginFile = new File(StorageUtils.getImagesDir() + "LoginPage.png");
		return loginFile.exists();
	}

	/**
	 * Reapplies skin drawables and colours to the title bar, buttons, tabs, badge and content
	 * area. It also (re)assigns titleBar, menuButton, both tabs and updateCountView, so code that
	 * uses those fields depends on it having run. The selected tab follows isBookShelfShown, and
	 * the navigation view refreshes its own resources last.
	 */
	public void updateUiResource() {
		View mainLayout = mainView.findViewById(R.id.local_main_layout);
		mainLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_book_shelf_background));

		titleBar = (RelativeLayout) mainLayout.findViewById(R.id.title_bar_layout);
		titleBar.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));

		menuButton = (ImageButton) mainLayout.findViewById(R.id.title_menu_btn);
		menuButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_menu_btn_bg));

		((ImageButton) mainLayout.findViewById(R.id.title_online_book_store_btn))
				.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookstore_btn_bg));

		((ImageButton) mainLayout.findViewById(R.id.top_title_channel_switch_button))
				.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_channel_switch_background));

		bookShelfTab = (TextView) mainView.findViewById(R.id.title_book_shelf);
		bookShelfTab.setTextColor(ThemeResources.getColor(R.color.white));

		newsPaperTab = (TextView) mainView.findViewById(R.id.title_news_paper_clip);
		newsPaperTab.setTextColor(ThemeResources.getColor(R.color.white));

		updateCountView = (TextView) mainView.findViewById(R.id.update_count);
		updateCountView.setTextColor(ThemeResources.getColor(R.color.white));

		updateCountView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.newspaperclip_updatecount_background));
		contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

		if (isBookShelfShown())
            bookShelfTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tab_select_bar));
		else
            newsPaperTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tab_select_bar));

		channelNavigation.updateUIResource();
	}

	/**
	 * Returns true only when the skin changed since the last check, after the views are restyled
	 * and the shelf rebuilt; onResume then skips its own shelf refresh.
	 */
	public boolean refreshSkinIfChanged() {
		boolean isNightMode = false;
		if (nightMode != ThemeResources.isNightMode()) {
			updateUiResource();
			rebuildBookShelf();
			nightMode = ThemeResources.isNightMode();
			isNightMode = true;
		}
		return isNightMode;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Before the main screen is running, any key event only ends the welcome page and is
		// consumed.
		if (!running && introPageView != null) {
			introPageView.finishWelcome();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (viewMode == modeContent)
				if (isBookShelfShown()) {
					if (!getBookShelf().dispatchKeyEvent(event))
						return true;
				} else if (webPage != null) {
					if (webPage.dispatchKeyEvent(event))
						return true;
				}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back from the channel list snaps to the content. In content mode the shelf or web
			// page may handle it; otherwise the quit dialog opens.
			if (viewMode == modeChannel)
				mainScreenPopup.snapToContent();
			else {
				if (isBookShelfShown()) {
					if (getBookShelf().dispatchKeyEvent(event))
						return true;
				} else if (webPage != null) {
					if (webPage.dispatchKeyEvent(event))
						return true;
				}
				showQuitAlert();
			}
		} else {
			// Key releases and every other key go to the normal dispatch.
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	public void showQuitAlert() {
		Intent intent = new Intent(context, ShowQuitAlert.class);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 15 and 16 are forwarded to the bookshelf, and the result code is then
        // handled below as well.
        if (requestCode == 15 || requestCode == 16)
            bookShelf.onActivityResult(requestCode, resultCode, data);

        // Result code 10 starts the Wi-Fi callback. Result code 0 finishes startup with the same
        // steps as the main branch of showStartupPage. Any other code goes to the notification
        // dispatcher.
        if (resultCode == 10) {
            wifiCallback.start();
        } else if (resultCode == 0) {
        	setContentView(mainScreenPopup);
            running = true;

            WifiConnectionChecker.prepare(context.getApplicationContext(), null);
            showUpgradeDialog();
            createShortcuts();
            saveWindowFrame();
            recycleBackground();
        } else {
        	getNotificationDispatcher().onActivityResult(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// A screen that never reached the main screen, or a finished duplicate, has nothing of its
		// own to release.
		if (!running || duplicate) {
			super.onDestroy();
			return;
		}

		if (bookShelf != null) {
			bookShelf.onDestroy();
			bookShelf = null;
		}
		bookShelfTab = null;
		newsPaperTab = null;
		updateCountView = null;
		channelSwitchButton = null;
		bookStoreButton = null;
		contentLayout = null;

		if (notificationDispatcher != null) {
			notificationDispatcher.release();
			notificationDispatcher = null;
		}
		if (webPage != null) {
			webPage.onDestroy();
			webPage = null;
		}
		if (mainScreenPopup != null)
			mainScreenPopup.unregisterReceiver();
		if (mainView != null)
			mainView.release();
		if (channelNavigation != null)
			channelNavigation.release();
		StorageUtils.unregisterMediaReceiver(getApplicationContext());
		WifiConnectionChecker.release(getApplicationContext());
		// Unregistering a receiver that was never registered would throw, hence the flag.
		if (receiverRegistered)
			getApplicationContext().unregisterReceiver(receiver);
		// The offline download broadcast is sent after the receivers are released.
		Intent i = new Intent("OFFLINE_DOWNLOAD_BROADCAST" + packageName);
		sendBroadcast(i);

		NetworkManager.getInstance(this).release();
		// Cleared last, so getInstance returns null once teardown is complete.
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A download notification opens its wrapped intent, and a plain notification opens this
		// intent itself; both work before startup finishes. The bookshelf return and logout
		// requests are honoured only once running.
		if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false))
			openNotification((Intent) (intent.getExtras().get("SMS_wakeupintent")));
		else if (intent.getBooleanExtra("is_from_notification", false))
			openNotification(intent);
		else if (running) {
			if (intent.getBooleanExtra("return_local_bookshelf", false))
				returnToBookShelf();
			else if (intent.getBooleanExtra("logout", false))
				logoutToChannel();

		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		// The pause goes only to the content currently shown.
		if (isBookShelfShown())
			getBookShelf().onPause();
		else if (webPage != null)
			webPage.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumed = true;
		if (isBookShelfShown()) {
			// If the skin changed, the rebuild already put a new shelf in place; otherwise the
			// shelf is re-added and resumed.
			if (!refreshSkinIfChanged()) {
				showBookShelf();
				getBookShelf().onResume();
			}
		} else if (webPage != null)
			webPage.onResume();
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the intro page exists it sees every touch, and the event still reaches the normal
		// handling.
		if (introPageView != null)
			introPageView.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

}
