/*
 * Runs a themed settings screen whose rows are on/off toggles, two spinners and rows that open
 * other pages. onCreate initialises the preferences and reads a snapshot of stored values into the
 * original* fields. initViews copies that snapshot into working fields and builds each row from
 * them, and initPresenter then creates the presenter that uploads the download code rate.
 * updateUIResource rebuilds most rows on every resume and after a defaults reset. On back,
 * hasChanges compares the working values with the snapshot and chooses between saveAndFinish and a
 * plain finish, with a storage fallback when the SD card is no longer mounted.
 */
package com.obletec.bplusc.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LoginResultListener;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.ModifyUserInfoPresenter;
import com.obletec.bplusc.reader.ui.DialogHelper;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.app.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the settings screen. It keeps a snapshot of the stored values on entry and working
 * copies that the rows edit. On leaving, it compares the two and saves if anything differs.
 */
public class SettingCustomer extends CMActivity {
    /**
     * Static reference returned by getInstance. No method shown here assigns it, so callers can
     * get null.
     */
    private static SettingCustomer instance;
    /**
     * Toggle buttons stay package-visible so the listener classes, which receive this activity,
     * can restyle them.
     */
    Button offlineDownloadOnButton;
    Button offlineDownloadOffButton;
    private RelativeLayout storePositionLayout;
    private TextView storePositionText;
    private TextView storePositionStatus;
    Button sdModeButton;
    Button phoneModeButton;
    private RelativeLayout continuePlayLayout;
    private TextView continuePlayText;
    private TextView continuePlayStatus;
    Button continuePlayOnButton;
    Button continuePlayOffButton;
    private RelativeLayout defaultSettingLayout;
    private TextView defaultSettingText;
    private RelativeLayout pluginLayout;
    TextView pluginText;
    private LinearLayout pluginListLayout;
    ImageView pluginNewIcon;
    private RelativeLayout screenLightLayout;
    private TextView screenLightText;
    DialogHelper dialogHelper;
    private RelativeLayout helpPageLayout;
    private TextView helpPageText;
    private RelativeLayout feedbackLayout;
    private TextView feedbackText;
    private RelativeLayout aboutLayout;
    String currentValue;
    /** The event name and value of the last tracked click on the page. */
    String trackedEventId;
    String trackedEventValue;
    /** The label of the download quality the server last confirmed. */
    String savedStoreSetting;
    private TextView userExperienceStatus;
    Button userExperienceOnButton;
    Button userExperienceOffButton;
    /**
     * Snapshot of the user-experience flag taken in loadSettings. hasChanges compares it with the
     * live TrackManager.trackEnabled, not with a working field.
     */
    private boolean originalUserExperience;
    private boolean originalMemoryResident;
    private RelativeLayout memoryResidentLayout;
    private TextView memoryResidentText;
    Button memoryResidentOnButton;
    Button memoryResidentOffButton;
    private TextView memoryResidentStatus;
    private List screenOffTimeoutItems;
    String selectedName;
    String selectedValue;
    LoadingDialog loadingDialog;
    /**
     * May be null. hasChanges treats a null snapshot as "font unchanged", whatever
     * ReaderPreferences now holds.
     */
    private String originalFontName;
    private TextView aboutText;
    private SettingCustomerHelper settingHelper;
    /**
     * These original* values are read once in loadSettings and are the baseline for hasChanges.
     * initStorePosition may overwrite originalStoragePosition when the stored position is empty or
     * the card is unmounted, so that forced value does not count as a change.
     */
    private String originalSkinName;
    private int originalAutoFlipSpeed;
    private boolean originalAutoFlip;
    private boolean originalWlanFirst;
    private boolean originalOfflineDownload;
    private String originalStoragePosition;
    private boolean originalContinuePlay;
    private int originalScreenOffTimeout;
    /**
     * Working copies, seeded from the original* fields in initViews. Row listeners and
     * restoreDefaultSettings edit them, and hasChanges compares them against the snapshot.
     */
    boolean autoFlip;
    int autoFlipSpeed;
    boolean wlanFirst;
    boolean offlineDownload;
    String storagePosition;
    boolean continuePlay;
    int screenOffTimeout;
    private RelativeLayout userExperienceLayout;
    private TextView userExperienceText;
    Drawable arrowDrawable;
    private Drawable newPluginDrawable;
    private CommonSecondaryPageLayout mainView;
    private LinearLayout customerLayout;
    private RelativeLayout clearCacheLayout;
    private TextView clearCacheText;
    Spinner screenOffTimeoutSpinner;
    private ArrayAdapter screenOffTimeoutAdapter;
    private RelativeLayout wlanFirstLayout;
    private TextView wlanFirstText;
    private TextView wlanFirstStatus;
    Button wlanFirstOnButton;
    Button wlanFirstOffButton;
    Spinner downloadQualitySpinner;
    private ArrayAdapter downloadQualityAdapter;
    TextView downloadQualityResult;
    private ModifyUserInfoPresenter presenter;
    private int originalDownloadCodeRate;
    int downloadCodeRate;
    List downloadQualityItems;
    private RelativeLayout offlineDownloadLayout;
    private TextView offlineDownloadText;
    private TextView offlineDownloadStatus;
    /**
     * Written only by hasChanges. skinChanged, autoFlipChanged and memoryResidentChanged are only
     * ever set to true there. Once a call finds a difference they stay true for the life of this
     * activity, even if the value is switched back. The other flags are recomputed on each call.
     */
    private boolean skinChanged = false;
    private boolean wlanFirstChanged = false;
    private boolean offlineDownloadChanged = false;
    private boolean storagePositionChanged = false;
    private boolean continuePlayChanged = false;
    private boolean autoFlipChanged = false;
    private boolean screenOffTimeoutChanged = false;
    private boolean userExperienceChanged = false;
    /**
     * Set by initStorePosition when the working position was "sdcard" but no card is mounted and
     * "phone" was forced. When nothing else changed, the back paths then persist "phone" and show
     * the change-to-phone toast.
     */
    boolean storageReset = false;
    /**
     * Set to 1 as the last step of onCreate.
     */
    private int createdState = 0;
    /**
     * Read by applySelectedStorage. Only the value "phone" is persisted there, so the empty
     * default writes nothing.
     */
    String selectedStorage = "";
    /**
     * Records that this activity saw the ACTION_DOWN of a back key. onKeyUp acts only on a back
     * release that follows such a press.
     */
    private boolean backKeyPressed = false;
    private boolean memoryResidentChanged = false;
    boolean memoryResident = false;
    /**
     * Set to true by restoreDefaultSettings just before the code-rate upload, and only when the
     * login session is valid.
     */
    boolean restoringDefaults = false;
    /**
     * Passed to ModifyUserInfoPresenter in initPresenter, so request outcomes can reach this
     * activity through it.
     */
    private Handler handler = new SettingHandler(this);
    /**
     * Held in a field so initDownloadQuality can detach and reattach the very same listener around
     * its programmatic selection.
     */
    AdapterView.OnItemSelectedListener downloadQualitySelectedListener = new DownloadQualitySelectedListener(this);
    private LoginResultListener loginResultListener = new DefaultSettingLoginListener(this);
    /**
     * Set by hasChanges when external storage reports MEDIA_SHARED. saveSettings then writes back
     * originalStoragePosition and shows the save-failed toast instead of the success toast.
     */
    boolean storageShared = false;
    private View.OnClickListener pluginLayoutClickListener = new PluginLayoutClickListener(this);
    private View.OnClickListener settingClickListener = new SettingClickListener(this);
    LoginCallback2 loginCallback = new CommentIssueAction(this);

    /**
     * The help, feedback and about rows share one recipe: a background chosen by position in the
     * group (head, middle or last), the themed text colour, and arrowDrawable on the right.
     * setCompoundDrawables draws a drawable only within bounds it already has, so initResources or
     * updateUIResource must have sized arrowDrawable first.
     */
    private void initHelpPage() {
        helpPageLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.setting_customer_helppage);
        helpPageLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_head_bg));
        helpPageText = (TextView) findViewById(com.beldetix.client.R.id.setting_customer_helppage_txt);
        helpPageText.setCompoundDrawables(null, null, arrowDrawable, null);
        helpPageText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        helpPageLayout.setOnClickListener(new HelpMainPageClickListener(this));
    }

    /**
     * Middle row of the help group. It uses the same recipe as initHelpPage and opens feedback
     * through FeedbackClickListener.
     */
    private void initFeedback() {
        feedbackLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.setting_customer_user_feedbackt);
        feedbackLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_middle_bg));
        feedbackText = (TextView) findViewById(com.beldetix.client.R.id.setting_customer_user_feedbackt_txt);
        feedbackText.setCompoundDrawables(null, null, arrowDrawable, null);
        feedbackText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        feedbackLayout.setOnClickListener(new FeedbackClickListener(this));
    }

    /**
     * Last row of the help group, hence the last-item background.
     */
    private void initAbout() {
        aboutLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.setting_customer_help_about);
        aboutLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_last_bg));
        aboutText = (TextView) findViewById(com.beldetix.client.R.id.setting_customer_help_about_txt);
        aboutText.setCompoundDrawables(null, null, arrowDrawable, null);
        aboutText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        aboutLayout.setOnClickListener(new AboutClickListener(this));
    }

    // Compares the current choices with the values loaded on entry and records which ones changed
    private boolean hasChanges() {
        // Skin and font are compared with what ReaderPreferences holds right now, because neither
        // has a working field on this screen.
        if (!originalSkinName.equals(ReaderPreferences.getSkinName())) {
            skinChanged = true;
        }
        if (screenOffTimeout != originalScreenOffTimeout) {
            screenOffTimeoutChanged = true;
        } else {
            screenOffTimeoutChanged = false;
        }
        if (autoFlipSpeed != originalAutoFlipSpeed || autoFlip != originalAutoFlip) {
            autoFlipChanged = true;
        }
        if (offlineDownload == originalOfflineDownload) {
            offlineDownloadChanged = false;
        } else {
            offlineDownloadChanged = true;
        }
        if (wlanFirst == originalWlanFirst) {
            wlanFirstChanged = false;
        } else {
            wlanFirstChanged = true;
        }
        // The live tracking flag, which setUserExperience writes directly, stands in for a working
        // value here.
        if (originalUserExperience == TrackManager.trackEnabled) {
            userExperienceChanged = false;
        } else {
            userExperienceChanged = true;
        }
        // storagePosition must be non-null. initViews always copies it from
        // originalStoragePosition before any back press can reach this method.
        if (!storagePosition.equals(originalStoragePosition)) {
            storagePositionChanged = true;
        } else {
            storagePositionChanged = false;
        }
        if (originalContinuePlay == continuePlay) {
            continuePlayChanged = false;
        } else {
            continuePlayChanged = true;
        }
        // Runs after the storage comparison, so a MEDIA_SHARED card clears any storage change
        // found just above. It also records storageShared for saveSettings, so hasChanges must run
        // before saveSettings.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
            storagePositionChanged = false;
            storageShared = true;
        } else {
            storageShared = false;
        }
        if (originalMemoryResident != memoryResident) {
            memoryResidentChanged = true;
        }
        // Example: a snapshot font of "A" and a stored font of "B" make fontChanged true. A null
        // snapshot makes it false.
        boolean fontChanged = originalFontName != null && !originalFontName.equals(ReaderPreferences.getFontName());
        // Any single flag is enough. For example, only toggling WLAN-first makes this true and
        // routes the exit through saveAndFinish.
        return storagePositionChanged || userExperienceChanged || wlanFirstChanged || offlineDownloadChanged
                || autoFlipChanged || continuePlayChanged || memoryResidentChanged || screenOffTimeoutChanged
                || skinChanged || fontChanged;
    }

    /**
     * Exit path for the title-bar back button. finish() runs after every branch, so this path
     * closes the screen even when saveAndFinish has only shown its discard toast and saved
     * nothing.
     */
    private void exitSettings() {
        if (hasChanges()) {
            saveAndFinish();
        } else if (storageReset) {
            ReaderPreferences.setStoragePosition(storagePosition);
            ReaderPreferences.commit();
            Toast.makeText(this, com.beldetix.client.R.string.settings_store_change_phone, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Any existing dialog is dismissed first, so the field holds at most one loading dialog.
     * LoadingCancelListener handles a cancel by the user.
     */
    final void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.setCancelCallback(new LoadingCancelListener(this));
        loadingDialog.showLoading();
    }

    /**
     * The field is cleared only when the dialog is still showing. A dialog that was already hidden
     * stays referenced until the next show or onDestroy.
     */
    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowingLoading()) {
            loadingDialog.dismissLoading();
            loadingDialog = null;
        }
    }

    /**
     * This checks the working storagePosition field, not the persisted position. While the working
     * value is "sdcard" and the card is not mounted, nothing is saved and the screen stays open.
     */
    private void saveAndFinish() {
        // Constant first, so the comparison does not throw when the field is null. "sdcard" with
        // the card mounted, or any other value, falls through to save.
        if ("sdcard".equals(storagePosition) && !isSdcardMounted()) {
            Toast.makeText(this, getString(com.beldetix.client.R.string.settings_store_discard), Toast.LENGTH_SHORT).show();
        } else {
            saveSettings();
            finish();
        }
    }

    /**
     * Persists and commits only the "phone" choice. Any other selectedStorage, including the empty
     * default, leaves the stored position untouched.
     */
    final void applySelectedStorage() {
        if (selectedStorage.equals("phone")) {
            ReaderPreferences.setStoragePosition("phone");
            ReaderPreferences.commit();
        }
    }

    /**
     * The row state is read from TrackManager.trackEnabled, not from a snapshot, so after
     * setUserExperience it shows the live flag whenever the row is rebuilt.
     */
    private void initUserExperience() {
        userExperienceLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.support_user_experience_setting);
        userExperienceLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_last_default));
        userExperienceText = (TextView) findViewById(com.beldetix.client.R.id.support_user_experience_txt);
        userExperienceText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        userExperienceStatus = (TextView) findViewById(com.beldetix.client.R.id.support_user_experience_status);
        userExperienceStatus.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_blue_button_bg));
        userExperienceOnButton = (Button) findViewById(com.beldetix.client.R.id.support_user_experience_resident_status_on);
        userExperienceOffButton = (Button) findViewById(com.beldetix.client.R.id.support_user_experience_resident_status_off);
        if (TrackManager.trackEnabled) {
            userExperienceOnButton.setBackgroundDrawable(null);
            userExperienceOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            userExperienceOffButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            userExperienceOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        } else {
            userExperienceOnButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            userExperienceOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            userExperienceOffButton.setBackgroundDrawable(null);
            userExperienceOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        }
        // One listener instance serves the status text and both buttons, so it must tell its
        // callers apart by the clicked view.
        UserExperienceClickListener listener = new UserExperienceClickListener(this);
        userExperienceStatus.setOnClickListener(listener);
        userExperienceOnButton.setOnClickListener(listener);
        userExperienceOffButton.setOnClickListener(listener);
    }

    // Maps a download code rate to its position in the quality spinner
    int getDownloadQualityIndex(int codeRate) {
        // Any rate other than 32 or 64 falls to the last item. For example, 128 yields index 2,
        // and so does an unknown value such as 0.
        int index = 2;
        switch (codeRate) {
            case 32:
                index = 0;
                break;
            case 64:
                index = 1;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Static accessor that returns the instance field as it is, without creating anything.
     */
    public static SettingCustomer getInstance() {
        return instance;
    }

    /**
     * Writes the static flag at once rather than a working copy. This is why hasChanges detects
     * the change by comparing the snapshot with TrackManager.trackEnabled.
     */
    void setUserExperience(boolean enabled) {
        TrackManager.trackEnabled = enabled;
    }

    // Maps a screen-off timeout in milliseconds to its position in the timeout spinner
    private int getScreenOffTimeoutIndex(int timeout) {
        // Values with no case land on index 3. For example, 60000, which restoreDefaultSettings
        // uses, selects the fourth spinner item.
        int index = 3;
        switch (timeout) {
            case -1:
            // -1 and Integer.MAX_VALUE are both treated as the same first option.
            case Integer.MAX_VALUE:
                index = 0;
                break;
            case 15000:
                index = 1;
                break;
            case 30000:
                index = 2;
                break;
            case 120000:
                index = 4;
                break;
            case 600000:
                index = 5;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Must run after ReaderPreferences.init and before initViews, which relies on the snapshot
     * from loadSettings and on arrowDrawable already having bounds.
     */
    private void initResources() {
        loadSettings();
        // The stored count grows by one per entry until it reaches 3 and is then left alone. 0
        // becomes 1, 2 becomes 3, and 3 stays 3 with no commit.
        int enterCount = ReaderPreferences.getSettingEnterCount();
        if (enterCount < 3) {
            enterCount++;
            ReaderPreferences.setSettingEnterCount(enterCount);
            ReaderPreferences.commit();
        }
        // The themed drawable may be absent, so the app's own resource is the fallback. The same
        // lookup is repeated in updateUIResource.
        arrowDrawable = ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_plugin_arrow);
        if (arrowDrawable == null) {
            arrowDrawable = getResources().getDrawable(com.beldetix.client.R.drawable.setting_plugin_arrow);
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Only an exact 2392 by 1440 display gets doubled bounds. An arrow with an intrinsic size
        // of 20 by 20 is then drawn at 40 by 40, and on every other size at 20 by 20.
        if (displayMetrics.heightPixels == 2392 && displayMetrics.widthPixels == 1440) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() * 2, arrowDrawable.getIntrinsicHeight() * 2);
        } else {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        }
        newPluginDrawable = ThemeResources.getDrawable(com.beldetix.client.R.drawable.new_plugin_icon);
        if (newPluginDrawable == null) {
            newPluginDrawable = getResources().getDrawable(com.beldetix.client.R.drawable.new_plugin_icon);
        }
        newPluginDrawable.setBounds(0, 0, newPluginDrawable.getIntrinsicWidth(), newPluginDrawable.getIntrinsicHeight());
        // Created once. Later calls, if any, keep the existing helper and dialog helper.
        if (settingHelper == null) {
            settingHelper = new SettingCustomerHelper(this);
        }
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(this, this);
        }
    }

    // Scales a 0-255 level to at most 225 and never below 30 before applying it to the window
    final void setScreenBrightness(int level) {
        // Example: level 255 gives round(225.0) = 225, so screenBrightness is about 0.88. Level 20
        // gives round(17.65) = 18, which is raised to 30, about 0.12. Level 0 also ends at 30.
        int round = Math.round(level / 255.0F * 225.0F);
        int brightness = round >= 30 ? round : 30;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = brightness / 255.0F;
        getWindow().setAttributes(attributes);
    }

    /**
     * Captures the baseline for hasChanges. It runs once from initResources, so later preference
     * writes do not move the baseline.
     */
    private void loadSettings() {
        originalSkinName = ReaderPreferences.getSkinName();
        originalWlanFirst = ReaderPreferences.getWlanFirst();
        originalUserExperience = ReaderPreferences.getUserExperience();
        originalOfflineDownload = ReaderPreferences.getOfflineDownload();
        originalStoragePosition = ReaderPreferences.getStoragePosition();
        originalContinuePlay = ReaderPreferences.getContinuePlay();
        originalAutoFlip = ReaderPreferences.getAutoFlip();
        originalMemoryResident = ReaderPreferences.getMemoryResident();
        originalAutoFlipSpeed = ReaderPreferences.getAutoFlipSpeed();
        originalScreenOffTimeout = ReaderPreferences.getScreenOffTimeout();
        originalDownloadCodeRate = ReaderPreferences.getDownloadCodeRate();
        originalFontName = ReaderPreferences.getFontName();
    }

    private void initViews() {
        // Working values start equal to the snapshot, so hasChanges reports nothing until a
        // listener or restoreDefaultSettings edits one.
        wlanFirst = originalWlanFirst;
        offlineDownload = originalOfflineDownload;
        storagePosition = originalStoragePosition;
        continuePlay = originalContinuePlay;
        autoFlip = originalAutoFlip;
        memoryResident = originalMemoryResident;
        autoFlipSpeed = originalAutoFlipSpeed;
        screenOffTimeout = originalScreenOffTimeout;
        downloadCodeRate = originalDownloadCodeRate;
        // initContinuePlay must run before initMemoryResident, which sets continuePlayLayout's
        // background. updateUIResource keeps the same order.
        initClearCache();
        initWlanFirst();
        initOfflineDownload();
        initStorePosition();
        initContinuePlay();
        initMemoryResident();
        initScreenOffTimeout();
        initDownloadQuality();
        initUserExperience();
        initDefaultSetting();
        initHelpPage();
        initFeedback();
        initAbout();
        // INVISIBLE, so the bookshelf button keeps its space in the title bar but is not shown.
        findViewById(com.beldetix.client.R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(getString(com.beldetix.client.R.string.menu_setting));
        // These two views are looked up only here, yet updateUIResource uses them. That works
        // because onCreate always runs before the first onResume.
        customerLayout = (LinearLayout) findViewById(com.beldetix.client.R.id.setting_customer_layout);
        mainView = (CommonSecondaryPageLayout) findViewById(com.beldetix.client.R.id.setting_customer_mainview);
    }

    private void initMemoryResident() {
        memoryResidentLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.memory_resident_setting);
        memoryResidentLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_last_default));
        memoryResidentText = (TextView) findViewById(com.beldetix.client.R.id.memory_resident_setting_txt);
        memoryResidentText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        memoryResidentStatus = (TextView) findViewById(com.beldetix.client.R.id.memory_resident_status);
        memoryResidentStatus.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_blue_button_bg));
        memoryResidentOnButton = (Button) findViewById(com.beldetix.client.R.id.memory_resident_status_on);
        memoryResidentOffButton = (Button) findViewById(com.beldetix.client.R.id.memory_resident_status_off);
        // Without a network the memory-resident row is hidden (GONE). The continue-play row
        // then takes the last-item background so the group still looks closed. In this branch no
        // click listeners are attached.
        if (!NetworkManager.getInstance(this).isNetworkAvailable()) {
            continuePlayLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_last_default));
            memoryResidentLayout.setVisibility(View.GONE);
        } else {
            continuePlayLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_middle_default));
            memoryResidentLayout.setVisibility(View.VISIBLE);
            if (memoryResident) {
                memoryResidentOnButton.setBackgroundDrawable(null);
                memoryResidentOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
                memoryResidentOffButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
                memoryResidentOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            } else {
                memoryResidentOnButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
                memoryResidentOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
                memoryResidentOffButton.setBackgroundDrawable(null);
                memoryResidentOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            }
            ReceiveMessageToggleListener listener = new ReceiveMessageToggleListener(this);
            memoryResidentStatus.setOnClickListener(listener);
            memoryResidentOnButton.setOnClickListener(listener);
            memoryResidentOffButton.setOnClickListener(listener);
        }
    }

    /**
     * Must be created before any call to uploadDownloadCodeRate, which uses presenter without a
     * null check.
     */
    private void initPresenter() {
        presenter = new ModifyUserInfoPresenter(this, handler);
    }

    /**
     * The tip row is a single-item group with an arrow. The spinner holds the three quality
     * labels, and the result text repeats the label of the current code rate.
     */
    private void initDownloadQuality() {
        RelativeLayout layout = (RelativeLayout) findViewById(com.beldetix.client.R.id.listen_book_download_quility_tip);
        layout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_whole_bg));
        TextView view = (TextView) findViewById(com.beldetix.client.R.id.listen_book_download_quility_tip_txt);
        view.setCompoundDrawables(null, null, arrowDrawable, null);
        view.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        downloadQualityResult = (TextView) findViewById(com.beldetix.client.R.id.setting_quilityresult);
        downloadQualityResult.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        layout.setOnClickListener(new DownloadQualityTipClickListener(this));
        downloadQualityItems = getDownloadQualityItems();
        downloadQualitySpinner = (Spinner) findViewById(com.beldetix.client.R.id.listen_book_download_quility);
        downloadQualitySpinner.setFocusable(false);
        downloadQualityAdapter = new ArrayAdapter<>(this, com.beldetix.client.R.layout.simple_spinner_item_rank, downloadQualityItems);
        downloadQualityAdapter.setDropDownViewResource(com.beldetix.client.R.layout.simple_spinner_dropdown_item);
        downloadQualitySpinner.setAdapter(downloadQualityAdapter);
        downloadQualitySpinner.setPromptId(com.beldetix.client.R.string.settinglistenbook_download_title);
        // The listener is cleared before the stored rate is selected and set again after it, so
        // the setSelection call itself does not invoke downloadQualitySelectedListener.
        downloadQualitySpinner.setOnItemSelectedListener(null);
        downloadQualitySpinner.setSelection(getDownloadQualityIndex(downloadCodeRate), true);
        downloadQualitySpinner.setOnItemSelectedListener(downloadQualitySelectedListener);
        // getDownloadQualityIndex only returns 0, 1 or 2, which always fits the three-item list.
        // For example, a rate of 64 shows the second label.
        int index = getDownloadQualityIndex(downloadCodeRate);
        String quality = (String) downloadQualityItems.get(index);
        if (quality != null) {
            downloadQualityResult.setText(quality);
        }
    }

    /**
     * Restyles only the tip row and the result colour. Unlike initDownloadQuality, it leaves the
     * spinner, adapter, listener and result text untouched, so a choice made on this screen
     * survives a resume.
     */
    private void refreshDownloadQuality() {
        ((RelativeLayout) findViewById(com.beldetix.client.R.id.listen_book_download_quility_tip))
                .setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_whole_bg));
        TextView view = (TextView) findViewById(com.beldetix.client.R.id.listen_book_download_quility_tip_txt);
        view.setCompoundDrawables(null, null, arrowDrawable, null);
        view.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        // The result text takes the page text colour only when night mode is enabled and the
        // active skin is a night skin. Otherwise it keeps the button text colour used at creation.
        if (ReaderPreferences.getNightModeEnabled() && ThemeResources.isNightSkin()) {
            downloadQualityResult.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        } else {
            downloadQualityResult.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        }
    }

    /**
     * Sets the working rate to 32, which is spinner index 0, and uploads it. The spinner is not
     * reselected here.
     */
    private void resetDownloadCodeRate() {
        downloadCodeRate = 32;
        uploadDownloadCodeRate();
    }

    /**
     * Sends one name/value pair. totalRecordCount must match the array length of 1, and the value
     * is the decimal string of downloadCodeRate, for example "32".
     */
    final void uploadDownloadCodeRate() {
        String[] names = new String[1];
        String[] values = new String[1];
        names[0] = "downloadCodeRate";
        values[0] = String.valueOf(downloadCodeRate);
        Bundle bundle = new Bundle();
        bundle.putInt("totalRecordCount", 1);
        bundle.putStringArray("names", names);
        bundle.putStringArray("values", values);
        presenter.sendRequest(bundle);
    }

    /**
     * The result goes to loginResultListener, a DefaultSettingLoginListener bound to this
     * activity.
     */
    final void loginForDefaults() {
        LocalLoginUtil.getInstance(this).loginWithCallback(loginResultListener);
    }

    /**
     * Rebuilds the list, adapter and listener each time it is called, including from every
     * updateUIResource. The selection comes from the working screenOffTimeout, with no animation,
     * before the listener is attached.
     */
    private void initScreenOffTimeout() {
        RelativeLayout layout = (RelativeLayout) findViewById(com.beldetix.client.R.id.screen_off_timeout_tip);
        layout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_whole_bg));
        TextView view = (TextView) findViewById(com.beldetix.client.R.id.screen_off_timeout_tip_txt);
        view.setCompoundDrawables(null, null, arrowDrawable, null);
        view.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        layout.setOnClickListener(new ScreenOffTimeoutTipClickListener(this));
        screenOffTimeoutItems = getScreenOffTimeoutItems();
        screenOffTimeoutSpinner = (Spinner) findViewById(com.beldetix.client.R.id.screen_off_timeout);
        screenOffTimeoutSpinner.setFocusable(false);
        screenOffTimeoutAdapter = new ArrayAdapter<>(this, com.beldetix.client.R.layout.simple_spinner_item_rank, screenOffTimeoutItems);
        screenOffTimeoutAdapter.setDropDownViewResource(com.beldetix.client.R.layout.simple_spinner_dropdown_item);
        screenOffTimeoutSpinner.setAdapter(screenOffTimeoutAdapter);
        screenOffTimeoutSpinner.setPromptId(com.beldetix.client.R.string.settingpref_screenOffTimeout_title);
        screenOffTimeoutSpinner.setSelection(getScreenOffTimeoutIndex(screenOffTimeout), false);
        screenOffTimeoutSpinner.setOnItemSelectedListener(new ScreenOffTimeoutSelectedListener(this));
    }

    /**
     * The order here must match getDownloadQualityIndex: index 0 is the label for 32, index 1 for
     * 64, and index 2 for every other rate.
     */
    private List getDownloadQualityItems() {
        List list = new ArrayList<>();
        list.add(getString(com.beldetix.client.R.string.settingqulity_download_item1));
        list.add(getString(com.beldetix.client.R.string.settingqulity_download_item2));
        list.add(getString(com.beldetix.client.R.string.settingqulity_download_item3));
        return list;
    }

    /**
     * Six labels at indices 0 to 5, matching what getScreenOffTimeoutIndex can return.
     */
    private List getScreenOffTimeoutItems() {
        List list = new ArrayList<>();
        list.add(getString(com.beldetix.client.R.string.settingpref_screenOffTimeout_item1));
        list.add(getString(com.beldetix.client.R.string.settingpref_screenOffTimeout_item2));
        list.add(getString(com.beldetix.client.R.string.settingpref_screenOffTimeout_item3));
        list.add(getString(com.beldetix.client.R.string.settingpref_screenOffTimeout_item4));
        list.add(getString(com.beldetix.client.R.string.settingpref_screenOffTimeout_item5));
        list.add(getString(com.beldetix.client.R.string.settingpref_screenOffTimeout_item6));
        return list;
    }

    /**
     * Decides which storage button shows as chosen, may rewrite both the working and the snapshot
     * positions, and sets storageReset. It runs again on each updateUIResource, so an unmounted
     * card is noticed on resume as well.
     */
    private void initStorePosition() {
        storePositionLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.store_position);
        storePositionLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_middle_default));
        storePositionText = (TextView) findViewById(com.beldetix.client.R.id.store_position_txt);
        storePositionText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        storePositionStatus = (TextView) findViewById(com.beldetix.client.R.id.setting_store_position);
        storePositionStatus.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_blue_button_bg));
        sdModeButton = (Button) findViewById(com.beldetix.client.R.id.sdMode);
        phoneModeButton = (Button) findViewById(com.beldetix.client.R.id.phoneMode);
        // An empty stored position is resolved here: "sdcard" if the card is mounted, otherwise
        // "phone".
        if ("".equals(storagePosition)) {
            if (isSdcardMounted()) {
                sdModeButton.setBackgroundDrawable(null);
                sdModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
                phoneModeButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
                phoneModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
                // Both fields get the same value, so resolving an empty position never counts as a
                // change in hasChanges.
                originalStoragePosition = "sdcard";
                storagePosition = "sdcard";
            } else {
                sdModeButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
                sdModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
                phoneModeButton.setBackgroundDrawable(null);
                phoneModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
                originalStoragePosition = "phone";
                storagePosition = "phone";
            }
        } else if ("phone".equals(storagePosition)) {
            sdModeButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            sdModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            phoneModeButton.setBackgroundDrawable(null);
            phoneModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        } else if ("sdcard".equals(storagePosition)) {
            sdModeButton.setBackgroundDrawable(null);
            sdModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            phoneModeButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            phoneModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        }
        // Applied after the branches above, so an unmounted card always wins. For example, a
        // stored "sdcard" ends as "phone" with storageReset true, and a stored "phone" ends as
        // "phone" with storageReset unchanged.
        if (!isSdcardMounted()) {
            sdModeButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            sdModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            phoneModeButton.setBackgroundDrawable(null);
            phoneModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            if ("sdcard".equals(storagePosition)) {
                storageReset = true;
            }
            storagePosition = "phone";
            originalStoragePosition = "phone";
        }
        StorePositionClickListener listener = new StorePositionClickListener(this);
        // The buttons are made clickable only when the screen was not opened with
        // COME_FROM_OFFLINE and a network is available.
        if (!getIntent().getBooleanExtra("COME_FROM_OFFLINE", false) && NetworkManager.getInstance(this).isNetworkAvailable()) {
            sdModeButton.setClickable(true);
            phoneModeButton.setClickable(true);
        } else {
            sdModeButton.setClickable(false);
            phoneModeButton.setClickable(false);
        }
        sdModeButton.setOnClickListener(listener);
        phoneModeButton.setOnClickListener(listener);
    }

    /**
     * Only MEDIA_MOUNTED counts. Read-only, shared or removed states all return false.
     */
    final boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Called only from updateUIResource, so the plugin row first appears on the first resume.
     * removeAllViews keeps repeated resumes from stacking duplicate icons.
     */
    private void initPlugins() {
        pluginLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.plugin_layout);
        pluginLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_whole_bg));
        pluginLayout.setOnClickListener(pluginLayoutClickListener);
        pluginText = (TextView) findViewById(com.beldetix.client.R.id.plugin_txt);
        pluginText.setCompoundDrawables(null, null, arrowDrawable, null);
        pluginNewIcon = (ImageView) findViewById(com.beldetix.client.R.id.plugin_new_icon);
        // With a new plugin pending, the new icon replaces the arrow on the plugin text.
        if (ReaderPreferences.hasNewPlugin()) {
            pluginNewIcon.setBackgroundDrawable(newPluginDrawable);
            pluginNewIcon.setVisibility(View.VISIBLE);
            pluginText.setCompoundDrawables(null, null, null, null);
        }
        pluginText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        pluginListLayout = (LinearLayout) findViewById(com.beldetix.client.R.id.plugin_list_layout);
        pluginListLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_last_default));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int marginLeft = (int) getResources().getDimension(com.beldetix.client.R.dimen.setting_plugin_icon_margin_left);
        int marginSpace = (int) getResources().getDimension(com.beldetix.client.R.dimen.setting_plugin_icon_margin_space);
        int iconSize = (int) getResources().getDimension(com.beldetix.client.R.dimen.setting_plugin_icon_margin_size);
        LinearLayout.LayoutParams skinParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        skinParams.leftMargin = marginLeft;
        skinParams.gravity = Gravity.CENTER_VERTICAL;
        pluginListLayout.removeAllViews();
        View skinIcon = inflater.inflate(com.beldetix.client.R.layout.setting_plugin_icon, null);
        String skinName = ReaderPreferences.getSkinName();
        // The night icon is used only if the night-skin package is installed at version 5 and is
        // also the stored skin name. Otherwise the default skin icon is shown.
        if (PluginUtils.isPluginInstalledWithVersion(this, "com.ophone.reader.skin.night", 5) && skinName != null
                && skinName.equals("com.ophone.reader.skin.night")) {
            skinIcon.setBackgroundResource(com.beldetix.client.R.drawable.setting_skin_icon_night);
        } else {
            skinIcon.setBackgroundResource(com.beldetix.client.R.drawable.setting_skin_icon_default);
        }
        skinIcon.setOnClickListener(new SkinManagementClickListener(this));
        pluginListLayout.addView(skinIcon, skinParams);
        LinearLayout.LayoutParams fontParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        fontParams.leftMargin = marginSpace;
        fontParams.gravity = Gravity.CENTER_VERTICAL;
        View fontIcon = inflater.inflate(com.beldetix.client.R.layout.setting_plugin_icon, null);
        String fontName = ReaderPreferences.getFontName();
        // Three exact stored font names each have their own icon. Any other name, including a
        // spelling that differs in one character, gets the generic fonts icon.
        if (fontName.equals("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular")) {
            fontIcon.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.font_fangsong_icon));
        } else if (fontName.equals("\u6c49\u4eea\u6977\u4f53K Regular")) {
            fontIcon.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.font_kaiti_icon));
        } else if (fontName.equals("\u7fbf\u521b\u4f18\u5706K Regular")) {
            fontIcon.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.font_yuanti_icon));
        } else {
            fontIcon.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_plugin_icon_fonts));
        }
        fontIcon.setOnClickListener(new FontManagementClickListener(this));
        pluginListLayout.addView(fontIcon, fontParams);
    }

    /**
     * The screen-light row opens through CacheSizeDialogClickListener. Like initPlugins, this row
     * is built only in updateUIResource.
     */
    private void initScreenLight() {
        screenLightLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.screen_light_Setting);
        screenLightLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_whole_bg));
        screenLightText = (TextView) findViewById(com.beldetix.client.R.id.setting_screen_light_txt);
        screenLightText.setCompoundDrawables(null, null, arrowDrawable, null);
        screenLightText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        CacheSizeDialogClickListener listener = new CacheSizeDialogClickListener(this);
        screenLightLayout.setOnClickListener(listener);
    }

    /**
     * Head row of its group. Clicks go to ClearCacheClickListener.
     */
    private void initClearCache() {
        clearCacheLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.clear_webview_cache_layout);
        clearCacheLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_head_bg));
        clearCacheText = (TextView) findViewById(com.beldetix.client.R.id.clear_webview_cache_txt);
        clearCacheText.setCompoundDrawables(null, null, arrowDrawable, null);
        clearCacheText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        clearCacheLayout.setOnClickListener(new ClearCacheClickListener(this));
    }

    /**
     * Builds the WLAN-first row from the working wlanFirst value.
     */
    private void initWlanFirst() {
        wlanFirstLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.setting_wlan_first_layout);
        wlanFirstLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_middle_default));
        wlanFirstText = (TextView) findViewById(com.beldetix.client.R.id.setting_wlan_first_txt);
        wlanFirstText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        wlanFirstStatus = (TextView) findViewById(com.beldetix.client.R.id.setting_wlan_first_status);
        wlanFirstStatus.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_blue_button_bg));
        wlanFirstOnButton = (Button) findViewById(com.beldetix.client.R.id.setting_wlan_first_on);
        wlanFirstOffButton = (Button) findViewById(com.beldetix.client.R.id.setting_wlan_first_off);
        // In every toggle on this screen, the chosen button has no background and the text-view
        // colour, while the other button gets the white button background and the button text
        // colour.
        if (wlanFirst) {
            wlanFirstOnButton.setBackgroundDrawable(null);
            wlanFirstOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            wlanFirstOffButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            wlanFirstOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        } else {
            wlanFirstOnButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            wlanFirstOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            wlanFirstOffButton.setBackgroundDrawable(null);
            wlanFirstOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        }
        WlanFirstToggleListener listener = new WlanFirstToggleListener(this);
        wlanFirstOnButton.setOnClickListener(listener);
        wlanFirstOffButton.setOnClickListener(listener);
    }

    /**
     * Returns true as soon as the cache directory has at least one entry, whether or not that
     * entry's delete succeeded. Only direct children are deleted, so a non-empty subdirectory
     * stays in place.
     */
    final boolean clearWebViewCache() {
        boolean deleted = false;
        File file;
        // From API 15 upward the Chromium cache folder name is used. Older releases use the plain
        // webviewCache folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            file = new File(getCacheDir() + "/webviewCacheChromium");
        } else {
            file = new File(getCacheDir() + "/webviewCache");
        }
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                child.delete();
                deleted = true;
            }
        }
        return deleted;
    }

    /**
     * Builds the offline-download row from the working offlineDownload value, with the same
     * chosen/unchosen styling as the other toggles.
     */
    private void initOfflineDownload() {
        offlineDownloadLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.offline_download_layout);
        offlineDownloadLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_middle_default));
        offlineDownloadText = (TextView) findViewById(com.beldetix.client.R.id.offline_download_txt);
        offlineDownloadText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        offlineDownloadStatus = (TextView) findViewById(com.beldetix.client.R.id.offline_download_status);
        offlineDownloadStatus.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_blue_button_bg));
        offlineDownloadOnButton = (Button) findViewById(com.beldetix.client.R.id.offline_download_on);
        offlineDownloadOffButton = (Button) findViewById(com.beldetix.client.R.id.offline_download_off);
        if (offlineDownload) {
            offlineDownloadOnButton.setBackgroundDrawable(null);
            offlineDownloadOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            offlineDownloadOffButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            offlineDownloadOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        } else {
            offlineDownloadOnButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            offlineDownloadOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            offlineDownloadOffButton.setBackgroundDrawable(null);
            offlineDownloadOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        }
        OffDownloadToggleListener listener = new OffDownloadToggleListener(this);
        offlineDownloadOnButton.setOnClickListener(listener);
        offlineDownloadOffButton.setOnClickListener(listener);
    }

    /**
     * Must run before initMemoryResident, which changes this row's background depending on network
     * availability.
     */
    private void initContinuePlay() {
        continuePlayLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.setting_continueplay);
        continuePlayLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_middle_default));
        continuePlayText = (TextView) findViewById(com.beldetix.client.R.id.setting_continueplay_txt);
        continuePlayText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        continuePlayStatus = (TextView) findViewById(com.beldetix.client.R.id.setting_continue_play);
        continuePlayStatus.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_blue_button_bg));
        continuePlayOnButton = (Button) findViewById(com.beldetix.client.R.id.continueplay_on);
        continuePlayOffButton = (Button) findViewById(com.beldetix.client.R.id.continueplay_off);
        if (continuePlay) {
            continuePlayOnButton.setBackgroundDrawable(null);
            continuePlayOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            continuePlayOffButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            continuePlayOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        } else {
            continuePlayOnButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            continuePlayOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            continuePlayOffButton.setBackgroundDrawable(null);
            continuePlayOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        }
        ListenContinuePlayToggleListener listener = new ListenContinuePlayToggleListener(this);
        continuePlayOnButton.setOnClickListener(listener);
        continuePlayOffButton.setOnClickListener(listener);
    }

    /**
     * The listener is attached in both branches. A GONE row takes no clicks, though, so only the
     * visible case can trigger a restore.
     */
    private void initDefaultSetting() {
        defaultSettingLayout = (RelativeLayout) findViewById(com.beldetix.client.R.id.default_Setting);
        defaultSettingText = (TextView) findViewById(com.beldetix.client.R.id.default_Setting_txt);
        defaultSettingText.setCompoundDrawables(null, null, arrowDrawable, null);
        defaultSettingText.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_page_textview_color));
        defaultSettingLayout.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_item_whole_bg));
        RestoreDefaultClickListener listener = new RestoreDefaultClickListener(this);
        // The restore-defaults row is shown only when the screen was not opened with
        // COME_FROM_OFFLINE and a network is available. Otherwise it is GONE.
        if (!getIntent().getBooleanExtra("COME_FROM_OFFLINE", false) && NetworkManager.getInstance(this).isNetworkAvailable()) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingLayout.setClickable(true);
        } else {
            defaultSettingLayout.setVisibility(View.GONE);
            defaultSettingLayout.setClickable(false);
        }
        defaultSettingLayout.setOnClickListener(listener);
    }

    /**
     * Writes defaults straight to ReaderPreferences, updates the matching working fields and
     * buttons, and commits once near the end. The original* snapshot is left as it is, so any
     * value that now differs from it is reported by hasChanges on the next back press and goes
     * through saveAndFinish.
     */
    final void restoreDefaultSettings() {
        ReaderPreferences.setFullScreen(true);
        ReaderPreferences.setVolumeKeyPaging(false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // Example: 800 by 480 gives 384000 pixels and font size 21. Only a product of exactly
        // 921600 or 2073600 gives 22.
        float pixelCount = metrics.heightPixels * widthPixels;
        if (pixelCount != 921600.0F && pixelCount != 2.0736E06F) {
            ReaderPreferences.setFontSize(21);
        } else {
            ReaderPreferences.setFontSize(22);
        }
        ReaderPreferences.setIndentEnabled(true);
        ReaderPreferences.setLineSpacing(1.25F);
        ReaderPreferences.setParagraphSpacing(2);
        ReaderPreferences.setMarginLevel(2);
        ReaderPreferences.setShowBattery(true);
        // Sets the static tracking flag to true right away. If the snapshot was false, hasChanges
        // will report a user-experience change.
        setUserExperience(true);
        ReaderPreferences.setSkinChanged(false);
        ReaderPreferences.setSkinName("default");
        // The skin is switched and broadcast before updateUIResource, so the rebuilt rows pick up
        // the default theme resources.
        ThemeResources.setSkin("default");
        sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
        updateUIResource();
        // Overrides the setFullScreen(true) from the top of this method with the stored default.
        ReaderPreferences.setFullScreen(ReaderPreferences.getDefaultFullScreen());
        ReaderPreferences.setAutoFlip(false);
        autoFlip = false;
        ReaderPreferences.setAutoFlipSpeed(3);
        ReaderPreferences.setShowProgress(false);
        ReaderPreferences.setShowTime(true);
        ReaderPreferences.setMemoryResident(true);
        memoryResident = true;
        memoryResidentOnButton.setBackgroundDrawable(null);
        memoryResidentOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        memoryResidentOffButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
        memoryResidentOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        // 60000 has no case in getScreenOffTimeoutIndex, so the spinner moves to index 3. The
        // working field is also set, and it counts as a change if the snapshot held a different
        // timeout.
        screenOffTimeoutSpinner.setSelection(getScreenOffTimeoutIndex(60000), false);
        ReaderPreferences.setScreenOffTimeout(60000);
        BrightnessSettings.applyScreenOffTimeout(this, 60000);
        screenOffTimeout = 60000;
        ReaderPreferences.setLandscape(false);
        ReaderPreferences.setPageTurnMode("second2");
        ReaderPreferences.setKeepBrightness(false);
        // The storage default depends on the card: "sdcard" when mounted, otherwise "phone". The
        // buttons are restyled to match.
        if (isSdcardMounted()) {
            sdModeButton.setBackgroundDrawable(null);
            sdModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            phoneModeButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            phoneModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            ReaderPreferences.setStoragePosition("sdcard");
            storagePosition = "sdcard";
        } else {
            sdModeButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
            sdModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
            phoneModeButton.setBackgroundDrawable(null);
            phoneModeButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
            ReaderPreferences.setStoragePosition("phone");
            storagePosition = "phone";
        }
        ReaderPreferences.setOfflineDownloadPrompt(false);
        ReaderPreferences.setOfflineDownload(true);
        offlineDownload = true;
        offlineDownloadOnButton.setBackgroundDrawable(null);
        offlineDownloadOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        offlineDownloadOffButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
        offlineDownloadOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        ReaderPreferences.setWlanFirst(false);
        wlanFirst = false;
        wlanFirstOnButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
        wlanFirstOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        wlanFirstOffButton.setBackgroundDrawable(null);
        wlanFirstOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        ReaderPreferences.setContinuePlay(false);
        continuePlay = false;
        continuePlayOnButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_white_button_bg));
        continuePlayOnButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_button_textcolor));
        continuePlayOffButton.setBackgroundDrawable(null);
        continuePlayOffButton.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.setting_custom_bplusc_textview_textcolor));
        ReaderPreferences.setBrightnessMode(0);
        // One commit covers every preference written above in this method.
        ReaderPreferences.commit();
        // The code-rate reset needs a server round trip, so it runs only with a valid session. The
        // loading dialog stays up until something else dismisses it.
        if (LoginModel.isSessionValid()) {
            restoringDefaults = true;
            showLoadingDialog();
            resetDownloadCodeRate();
        }
    }

    /**
     * Applies side effects but writes no working toggle to ReaderPreferences. It depends on
     * screenOffTimeoutChanged and storageShared, which are set by the hasChanges call that
     * precedes it on both exit paths.
     */
    public void saveSettings() {
        // The window-level timeout is reapplied only when hasChanges saw the timeout move away
        // from the snapshot.
        if (screenOffTimeoutChanged) {
            BrightnessSettings.applyScreenOffTimeout(this, screenOffTimeout);
        }
        // memoryResident alone decides which of the two calls is made: the push service stops when
        // it is off and starts when it is on.
        if (!memoryResident) {
            com.igexin.sdk.PushManager.getInstance().stopService(getApplicationContext());
        } else {
            com.igexin.sdk.PushManager.getInstance().initialize(getApplicationContext());
        }
        // While the card is shared over USB, the stored position is put back to the snapshot, so
        // the new choice is discarded with the failure toast.
        if (storageShared) {
            ReaderPreferences.setStoragePosition(originalStoragePosition);
            ReaderPreferences.commit();
            Toast.makeText(this, com.beldetix.client.R.string.settingpref_save_store_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, com.beldetix.client.R.string.settings_saveMofify_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Title-bar back button. It shares the exit logic with the hardware back key in onKeyUp,
     * except that exitSettings always calls finish().
     */
    @Override
    protected void onBackButtonClick() {
        exitSettings();
    }

    /**
     * The preferences must be initialised before initResources reads them, and the layout must be
     * set before any findViewById. initPresenter comes last because the code-rate upload needs it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ReaderPreferences.init(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.beldetix.client.R.layout.setting_custom_new);
        initResources();
        initViews();
        initPresenter();
        createdState = 1;
    }

    /**
     * Legacy managed-dialog factory. Id 1 builds the reserve dialog, id 6 builds the cancel-update
     * dialog, and any other id yields no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ReaderDialog dialog;
        switch (id) {
            case 1:
                {
                    // The reserve dialog gets dialogHelper, which initResources created. Its
                    // listeners receive both this activity and the dialog.
                    ReaderDialog reserveDialog = new ReaderDialog(this, 0, 2);
                    reserveDialog.setDialogHelper(dialogHelper);
                    dialog = reserveDialog.setConfirmButton(com.beldetix.client.R.string.bookstore_reserve_confirm, new ReserveConfirmListener(this, reserveDialog))
                            .setCancelButton(com.beldetix.client.R.string.bookstore_reserve_cancel, new ReserveCancelListener(this, reserveDialog));
                    break;
                }
            case 6:
                {
                    dialog = new ReaderDialog(this, 0, 2);
                    dialog.setMessageText(com.beldetix.client.R.string.cancel_update_dialog_msg)
                            .setConfirmButton(com.beldetix.client.R.string.button_confirm, new CancelUpdateConfirmListener(this, dialog))
                            .setCancelButton(com.beldetix.client.R.string.button_cancel, new CancelUpdateCancelListener(this, dialog));
                    // The cancel-update dialog can be closed only through its two buttons, not
                    // with back or an outside touch.
                    dialog.setCancelable(false);
                    break;
                }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Drops row references and the helper before the activity goes away. dismissLoadingDialog only
     * acts on a showing dialog, so the field is cleared again afterwards to cover a hidden one.
     */
    @Override
    protected void onDestroy() {
        if (storePositionLayout != null) {
            storePositionLayout = null;
        }
        if (sdModeButton != null) {
            sdModeButton = null;
        }
        if (phoneModeButton != null) {
            phoneModeButton = null;
        }
        if (defaultSettingLayout != null) {
            defaultSettingLayout = null;
        }
        if (settingHelper != null) {
            settingHelper = null;
        }
        if (memoryResidentLayout != null) {
            memoryResidentLayout = null;
        }
        if (memoryResidentStatus != null) {
            memoryResidentStatus = null;
        }
        if (loadingDialog != null) {
            dismissLoadingDialog();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The Menu key returns true without reaching super, so it is swallowed. Every other non-Back
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back and Menu are both consumed here. Back only records an ACTION_DOWN, and the work
        // happens on key up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backKeyPressed = true;
            }
        } else if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Back is consumed on release. Other keys, including Menu, go to super here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back release with no recorded press does nothing, because the flag is only set by
            // this activity's onKeyDown.
            if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
                backKeyPressed = false;
                // Same decision as exitSettings, but finish() is called only in the no-change
                // branch. When saveAndFinish shows the SD-card discard toast, the screen stays
                // open.
                if (hasChanges()) {
                    saveAndFinish();
                } else {
                    if (storageReset) {
                        ReaderPreferences.setStoragePosition(storagePosition);
                        ReaderPreferences.commit();
                        Toast.makeText(this, com.beldetix.client.R.string.settings_store_change_phone, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Adds nothing beyond the default pause handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the themed views before the default resume. The first call comes right after
     * onCreate, so mainView and customerLayout already exist.
     */
    @Override
    protected void onResume() {
        updateUIResource();
        super.onResume();
    }

    /**
     * Reapplies the current theme to the page and title bar, refreshes both drawables, and then
     * rebuilds every row. restoreDefaultSettings calls it as well, right after switching the skin.
     */
    @Override
    public void updateUIResource() {
        mainView.setBackgroundColor(ThemeResources.getColor(com.beldetix.client.R.color.background_color_oct));
        customerLayout.setBackgroundColor(ThemeResources.getColor(com.beldetix.client.R.color.background_color_oct));
        ((LinearLayout) findViewById(com.beldetix.client.R.id.secondary_title_layout))
                .setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.title_bar_bg));
        mTitleTextView.setTextColor(ThemeResources.getColor(com.beldetix.client.R.color.white));
        mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(com.beldetix.client.R.drawable.back_button_background));
        // The drawables are fetched again because the active skin may have changed since the last
        // call. Each row below then takes the new arrowDrawable.
        arrowDrawable = ThemeResources.getDrawable(com.beldetix.client.R.drawable.setting_plugin_arrow);
        if (arrowDrawable == null) {
            arrowDrawable = getResources().getDrawable(com.beldetix.client.R.drawable.setting_plugin_arrow);
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (displayMetrics.heightPixels == 2392 && displayMetrics.widthPixels == 1440) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth() * 2, arrowDrawable.getIntrinsicHeight() * 2);
        } else {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        }
        newPluginDrawable = ThemeResources.getDrawable(com.beldetix.client.R.drawable.new_plugin_icon);
        if (newPluginDrawable == null) {
            newPluginDrawable = getResources().getDrawable(com.beldetix.client.R.drawable.new_plugin_icon);
        }
        newPluginDrawable.setBounds(0, 0, newPluginDrawable.getIntrinsicWidth(), newPluginDrawable.getIntrinsicHeight());
        // initContinuePlay again precedes initMemoryResident. The download-quality row uses
        // refreshDownloadQuality so its spinner keeps the current selection.
        initPlugins();
        initScreenLight();
        initClearCache();
        initWlanFirst();
        initOfflineDownload();
        initStorePosition();
        initContinuePlay();
        refreshDownloadQuality();
        initMemoryResident();
        initScreenOffTimeout();
        initUserExperience();
        initDefaultSetting();
        initHelpPage();
        initFeedback();
        initAbout();
    }
}
