/*
 * Acts as a short-lived entry screen that turns an incoming wake-up intent into a single intent
 * for the screen it should open, then finishes at once. That incoming intent carries either
 * notification flags or a VIEW link. resolveJumpIntent checks the incoming extras in a fixed order
 * and builds the target with the helper builders. dispatchWakeup then starts that target directly,
 * or, when the bookshelf activity has no live instance or the app is offline, starts the bookshelf
 * and hands the target over as an extra. Separately, static methods keep one shared loading-dialog
 * pair that other screens show, test and dismiss across instances.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.gexin.GexinMulNewsPaperActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

public class SMS_wakeup extends CMActivity {
    
    /**
     * Opens the given address in the in-app web page, passing it unchanged under the URL extra;
     * the ACTION_VIEW branch passes the whole incoming link here.
     */
    private Intent buildWebIntent(String jumpUrl) {
        Intent intent = new Intent(getApplicationContext(), CommonWebPage.class);
        intent.putExtra("URL", jumpUrl);
        return intent;
    }
    
    private Intent buildBookIntent(String type, String bid) {
        Intent intent = null;
        // Only a type of exactly "0" opens the physical-book summary for bid. Any other type,
        // including an empty one, opens the web page with bid appended, so type "2" with bid "123"
        // gives a URL ending in bid=123.
        if(!type.equalsIgnoreCase("") && type.equalsIgnoreCase("0")) {
            intent = new Intent(getApplicationContext(), PhysicalBookAbstract.class);
            intent.putExtra("CONTENT_ID_TAG", bid);
        } else {
            intent = new Intent(getApplicationContext(), CommonWebPage.class);
            String urlString = "http://wap.reader.example/rbc/l/v.jsp?vt=3&bid=" + bid;
            intent.putExtra("URL", urlString);
        }
        return intent;
    }

    /** Whether a link is on the store's web site (the host of MainWebPage's pages, or of the book and paper pages, as above): only those open in the in-app page. */
    private static boolean isStorePage(Uri uri) {
        // Only the plain http scheme matches, so an https link to either host returns false and
        // its branch in resolveJumpIntent builds nothing.
        return "http".equalsIgnoreCase(uri.getScheme())
                && ("wap.bookstore.example".equalsIgnoreCase(uri.getHost()) || "wap.reader.example".equalsIgnoreCase(uri.getHost()));
    }
    /**
     * Static, so these fields are shared by every instance and by all callers of the static
     * methods. showLoading replaces both without closing a dialog that is already open, and
     * dismissLoading clears them.
     */
    private static LoadingDialog loadingView = null;
    /**
     * Paired with loadingView: dismissLoading acts only when both are set.
     */
    static Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);

        // The dispatch reads the intent that started this screen, and finish follows at once, so
        // this screen closes right after launching its target, or after launching nothing.
        dispatchWakeup(getIntent());
        finish();
    }

    public static void dismissLoading() {
        // Does nothing unless both fields are set, so a second call, or a call before showLoading,
        // is harmless. Both fields are cleared afterwards, so isLoadingShowing then returns false.
        if (loadingView != null && loadingDialog != null) {
            loadingView.stopLoading();
            loadingDialog.dismiss();
            loadingView = null;
            loadingDialog = null;
        }
    }
    
    /**
     * The context must be an Activity, since it is cast to one to set the dialog owner; any other
     * context throws ClassCastException. A previous pair, if any, is overwritten without being
     * dismissed.
     */
    public static void showLoading(Context context, WakeupListener wakeuplistener) {
        loadingView = new LoadingDialog(context, false);
        loadingDialog = new Dialog (context, R.style.Dialog_Fullscreen1);
        loadingDialog.setContentView(R.layout.progress_dialog_view);
        ProgressBar progressBar = (ProgressBar) loadingDialog.findViewById(R.id.progress_alert_icon);
        // The layout's own progress icon is hidden; loadingView supplies the visible animation,
        // which starts only after the dialog is shown.
        progressBar.setVisibility(View.GONE);
        loadingView.initView();
        loadingView.getDialog().setOwnerActivity((Activity)context);
        // Cancelling the loading view reports to the caller's listener through
        // WakeupCancelListener.
        loadingView.setCancelListener(new WakeupCancelListener(wakeuplistener));
        loadingDialog.show();
        loadingView.startLoading();
    }
    
    /** Whether a wake-up is still going on: its loading shows. */
    public static boolean isWakingUp() {
        return isLoadingShowing();
    }

    /** Ends the wake-up: its loading goes. */
    public static void finishWakeup() {
        dismissLoading();
    }

    public static boolean isLoadingShowing() {
        // Depends only on loadingView, so a null view gives false even if loadingDialog were still
        // set.
        if(loadingView != null) {
            return loadingView.isShowing();
        }
        
        return false;
    }
    
    private void dispatchWakeup(Intent intent) {
        Intent outgoingIntent = resolveJumpIntent(intent);
        // With no live bookshelf instance, or while offline, the bookshelf starts and carries the
        // target. Otherwise the target starts directly, and a null target starts nothing.
        if (LocalMainActivity.getInstance() == null || ReaderPreferences.isOffline()) {
            launchLocalMain(outgoingIntent);
        } else if (outgoingIntent != null) {
            startActivity(outgoingIntent);
        }
    }
    
    private void launchLocalMain(Intent payload) {
        Intent launcher = new Intent(getApplicationContext(), LocalMainActivity.class);
        launcher.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // With no target, the bookshelf starts bare. Otherwise the SMS flag and the target itself
        // are attached. A target marked as coming from a notification, such as the download
        // intents built below, also sets IS_FROM_DOWNLOAD.
        if (payload != null) {
            launcher.putExtra("SMS", true);
            if (payload.getBooleanExtra("is_from_notification", false)) {
                launcher.putExtra("IS_FROM_DOWNLOAD", true);
            }
            launcher.putExtra("SMS_wakeupintent", payload);
        }
        startActivity(launcher);
    }
    
    private Intent resolveJumpIntent(Intent entry) {
        String intentAction = entry.getAction();
        Intent built = null;
        // The flags are tested in this order and the first true one wins, so an intent with both
        // jump_loading and jump_upgrade takes the download branch. ACTION_VIEW is read only when
        // no flag is set.
        if (entry.getBooleanExtra("jump_myspace_reserve", false)) {
            built = new Intent(getApplicationContext(), MainScreen.class);
            built.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            built.putExtra("CHANNEL_TAG_KEY", "CHANNEL_TAG_MYSPACE");
            built.putExtra("BOTTOM_TAB_TAG_KEY", "TAB_TAG_RESERVE");
        } else if (entry.getBooleanExtra("jump_loading", false)) {
            // With a live bookshelf, the downloaded item opens in its reader. Without one, a
            // bookshelf intent carries the download extras, and dispatchWakeup then wraps it in a
            // second bookshelf launch.
            if (LocalMainActivity.getInstance() != null) {
                built = buildDownloadReaderIntent(entry);
            } else {
                Intent shelfIntent = new Intent(getApplicationContext(), LocalMainActivity.class);
                shelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                built = fillDownloadExtras(shelfIntent);
            }
        } else if (entry.getBooleanExtra("jump_detailed_information", false)) {
            built = new Intent(getApplicationContext(), CommonWebPage.class);
            built.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            built.putExtra("isFromNotice", true);
            built.putExtra("msgList", entry.getStringExtra("msgList"));
            built.putExtra("URL", entry.getStringExtra("URL"));
            built.putExtra("MN_PAPER_FROM_C", true);
            // These flags are added on top of REORDER_TO_FRONT. msgList and URL are copied as
            // given and are null when absent.
            built.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            built.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            built.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else if (entry.getBooleanExtra("jump_upgrade", false)) {
            built = new Intent(getApplicationContext(), UpgradeDialog.class);
            // A missing upgradeType is passed on as 0.
            built.putExtra(UpgradeDialog.UPGRADE_TYPE_KEY, entry.getIntExtra("upgradeType", 0));
            built.putExtra("jump_upgrade", true);
        } else if (entry.getBooleanExtra("jump_newspaper", false)) {
            built = buildNewspaperIntent(entry);
        } else if (entry.getBooleanExtra("JUMP_MUL_NEWSPAPER", false)) {
            built = new Intent(getApplicationContext(), GexinMulNewsPaperActivity.class);
            built.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the other keys, this flag key is upper case; the item data is passed on as
            // received.
            built.putExtra("GexinItemData", entry.getSerializableExtra("GexinItemData"));
        } else if (Intent.ACTION_VIEW.equals(intentAction)) {
            Uri uri = entry.getData();
            String raw = entry.getDataString();
            // raw is checked before uri is used, so a VIEW intent without data builds nothing.
            // viewbook.a is tested first, and only the two later patterns also require an http
            // link on one of the store hosts.
            if (raw != null && raw.contains("viewbook.a")) {
                String type = uri.getQueryParameter("type");
                String bid = uri.getQueryParameter("bid");
                // Both parameters present with a non-empty bid opens the book. Otherwise any type
                // other than "0" opens the bookshelf, e.g. type=1 with no bid. type=0 without a
                // bid, or no type at all, leaves the result null.
                if (bid != null && type != null && !bid.equalsIgnoreCase("")) {
                    built = buildBookIntent(type, bid);
                } else if (type != null && !type.equalsIgnoreCase("0")) {
                    built = new Intent(getApplicationContext(), LocalMainActivity.class);
                    built.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            } else if (raw != null && raw.contains("huodong.a") && isStorePage(uri)) {
                built = buildWebIntent(raw);
            } else if (raw != null && raw.contains("n.a") && isStorePage(uri)) {
                built = buildWebIntent(raw);
            }
        }
        return built;
    }
    
    private Intent fillDownloadExtras(Intent base) {
        // Reads its extras from this screen's own intent rather than from base, and returns base
        // itself after filling it.
        Intent source = getIntent();
        // An unfinished download only asks the bookshelf to show the local shelf.
        if (!source.getBooleanExtra("is_download_finish", false)) {
            base.putExtra("return_local_bookshelf", true);
            return base;
        }
        base.putExtra("is_from_notification", true);
        // Types 1, 2, 3 and 5 copy the extras their readers need. Any other type leaves only
        // is_from_notification, which still makes launchLocalMain add IS_FROM_DOWNLOAD.
        switch (source.getIntExtra("notification_contentType", 0)) {
            case 1:
                base.putExtra("notification_contentType", 1);
                base.putExtra("CONTENT_ID_TAG", source.getStringExtra("CONTENT_ID_TAG"));
                base.putExtra("BOOKNAME_TAG", source.getStringExtra("BOOKNAME_TAG"));
                base.putExtra("PATH", source.getStringExtra("PATH"));
                // For type 1 the chapter id is copied only when present, whereas types 2 and 5
                // copy it even when it is null.
                if (source.getStringExtra("CHAPTER_ID_TAG") != null) {
                    base.putExtra("CHAPTER_ID_TAG", source.getStringExtra("CHAPTER_ID_TAG"));
                }
                base.putExtra("CHAPTER_NUM_TAG", source.getIntExtra("CHAPTER_NUM_TAG", 0));
                base.putExtra("DOWNLOAD_FLAG", true);
                base.putExtra("BIG_LOGO_TAG", source.getStringExtra("BIG_LOGO_TAG"));
                base.putExtra("COME_FROM_OFFLINE", true);
                break;
            case 2:
                base.putExtra("notification_contentType", 2);
                base.putExtra("BOOKNAME_TAG", source.getStringExtra("BOOKNAME_TAG"));
                base.putExtra("CONTENT_ID_TAG", source.getStringExtra("CONTENT_ID_TAG"));
                base.putExtra("CHAPTER_ID_TAG", source.getStringExtra("CHAPTER_ID_TAG"));
                base.putExtra("CHAPTER_NAME_TAG", source.getStringExtra("CHAPTER_NAME_TAG"));
                base.putExtra("CHAPTER_NUM_TAG", source.getIntExtra("CHAPTER_NUM_TAG", 0));
                base.putExtra("DOWNLOAD_FLAG", true);
                base.putExtra("BIG_LOGO_TAG", source.getStringExtra("BIG_LOGO_TAG"));
                base.putExtra("COME_FROM_OFFLINE", true);
                base.putExtra("NotifyFlag", true);
                break;
            case 3:
                base.putExtra("notification_contentType", 3);
                base.putExtra("CONTENT_ID_TAG", source.getStringExtra("CONTENT_ID_TAG"));
                base.putExtra("BOOKNAME_TAG", source.getStringExtra("BOOKNAME_TAG"));
                base.putExtra("CHAPTER_NUM_TAG", source.getIntExtra("CHAPTER_NUM_TAG", 0));
                base.putExtra("DOWNLOAD_FLAG", true);
                base.putExtra("BIG_LOGO_TAG", source.getStringExtra("BIG_LOGO_TAG"));
                base.putExtra("COME_FROM_OFFLINE", true);
                break;
            case 5:
                base.putExtra("notification_contentType", 5);
                base.putExtra("CONTENT_ID_TAG", source.getStringExtra("CONTENT_ID_TAG"));
                base.putExtra("CHAPTER_ID_TAG", source.getStringExtra("CHAPTER_ID_TAG"));
                base.putExtra("CHAPTER_NAME_TAG", source.getStringExtra("CHAPTER_NAME_TAG"));
                base.putExtra("CHAPTER_NUM_TAG", source.getIntExtra("CHAPTER_NUM_TAG", 0));
                base.putExtra("BOOKNAME_TAG", source.getStringExtra("BOOKNAME_TAG"));
                base.putExtra("DOWNLOAD_FLAG", true);
                base.putExtra("BIG_LOGO_TAG", source.getStringExtra("BIG_LOGO_TAG"));
                base.putExtra("COME_FROM_OFFLINE", true);
                // The description is added only when it is non-null and non-empty.
                String audioDesc = source.getStringExtra("BOOK_DESC_TAG");
                if (audioDesc != null && !audioDesc.equals("")) {
                    base.putExtra("BOOK_DESC_TAG", audioDesc);
                }
                break;
            default:
                break;
        }
        return base;
    }
    
    private Intent buildDownloadReaderIntent(Intent dispatched) {
        Intent intent = null;
        DownloadData downloadData;
        // An unfinished download returns to the local shelf. Below API 19 all activities but one
        // are popped first, and the listening activity is finished at any API level.
        if (!dispatched.getBooleanExtra("is_download_finish", false)) {
            if (Build.VERSION.SDK_INT < 19) {
                CMActivity.popAllActivityExceptOne();
            }
            CMActivity.finishListeningAcitivity();
            intent = new Intent(getApplicationContext(), LocalMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("return_local_bookshelf", true);
        } else {
            int contentType = dispatched.getIntExtra("notification_contentType", 0);
            // The stored download record is looked up for every content type, but only type 1
            // reads it.
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            downloadData = dbHelper.queryDownloadData(dispatched.getStringExtra("CONTENT_ID_TAG"));

            switch (contentType) {
                case 1:
                    intent = new Intent(getApplicationContext(), BookReader.class);
                    intent.putExtra("notification_contentType", 1);
                    intent.putExtra("CONTENT_ID_TAG", dispatched.getStringExtra("CONTENT_ID_TAG"));
                    intent.putExtra("BOOKNAME_TAG", dispatched.getStringExtra("BOOKNAME_TAG"));
                    intent.putExtra("PATH", dispatched.getStringExtra("PATH"));
                    // A stored record overrides the chapter extras. For example, if the record
                    // holds chapter 7 while the extra says 3, the reader opens at 7. Without a
                    // record, the chapter id is copied only when present.
                    if (downloadData != null) {
                        intent.putExtra("CHAPTER_NUM_TAG", downloadData.chapterNum);
                        intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterId);
                    } else {
                        intent.putExtra("CHAPTER_NUM_TAG", dispatched.getIntExtra("CHAPTER_NUM_TAG", 0));
                        if (dispatched.getStringExtra("CHAPTER_ID_TAG") != null) {
                            intent.putExtra("CHAPTER_ID_TAG", dispatched.getStringExtra("CHAPTER_ID_TAG"));
                        }
                    }
                    intent.putExtra("COME_FROM_DOWNLOADCOMPLETEDNOTICE", true);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", dispatched.getStringExtra("BIG_LOGO_TAG"));
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    break;
                case 2:
                    intent = new Intent(getApplicationContext(), ComicReader.class);
                    intent.putExtra("notification_contentType", 2);
                    intent.putExtra("BOOKNAME_TAG", dispatched.getStringExtra("BOOKNAME_TAG"));
                    intent.putExtra("CONTENT_ID_TAG", dispatched.getStringExtra("CONTENT_ID_TAG"));
                    intent.putExtra("CHAPTER_ID_TAG", dispatched.getStringExtra("CHAPTER_ID_TAG"));
                    intent.putExtra("CHAPTER_NAME_TAG", dispatched.getStringExtra("CHAPTER_NAME_TAG"));
                    intent.putExtra("CHAPTER_NUM_TAG", dispatched.getIntExtra("CHAPTER_NUM_TAG", 0));
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", dispatched.getStringExtra("BIG_LOGO_TAG"));
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    intent.putExtra("NotifyFlag", true);
                    break;
                case 3:
                    intent = new Intent(getApplicationContext(), MagazineReader.class);
                    intent.putExtra("notification_contentType", 3);
                    intent.putExtra("CONTENT_ID_TAG", dispatched.getStringExtra("CONTENT_ID_TAG"));
                    intent.putExtra("BOOKNAME_TAG", dispatched.getStringExtra("BOOKNAME_TAG"));
                    intent.putExtra("CHAPTER_NUM_TAG", dispatched.getIntExtra("CHAPTER_NUM_TAG", 0));
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", dispatched.getStringExtra("BIG_LOGO_TAG"));
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    break;
                case 5:
                    intent = new Intent(getApplicationContext(), ListeningBookActivity.class);
                    intent.putExtra("notification_contentType", 5);
                    intent.putExtra("CONTENT_ID_TAG", dispatched.getStringExtra("CONTENT_ID_TAG"));
                    intent.putExtra("CHAPTER_NAME_TAG", dispatched.getStringExtra("CHAPTER_NAME_TAG"));
                    intent.putExtra("CHAPTER_NUM_TAG", dispatched.getIntExtra("CHAPTER_NUM_TAG", 0));
                    intent.putExtra("CHAPTER_ID_TAG", dispatched.getStringExtra("CHAPTER_ID_TAG"));
                    intent.putExtra("BOOKNAME_TAG", dispatched.getStringExtra("BOOKNAME_TAG"));
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", dispatched.getStringExtra("BIG_LOGO_TAG"));
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    String audioDesc = dispatched.getStringExtra("BOOK_DESC_TAG");
                    if (audioDesc != null && !audioDesc.equals("")) {
                        intent.putExtra("BOOK_DESC_TAG", audioDesc);
                    }
                    break;
                // An unknown type leaves intent null. A live bookshelf then gets nothing started,
                // while offline the bookshelf starts without a payload.
                default:
                    break;
            }
            // The flag is set only on a built intent, since intent is still null for unknown
            // types.
            if (intent != null) {
                intent.putExtra("is_from_notification", true);
            }
        }
        return intent;
    }
    
    private Intent buildNewspaperIntent(Intent dispatched) {
        Intent newspaperIntent;
        // A finished download opens the paper reader, taking the content id from the contentID
        // extra rather than CONTENT_ID_TAG. Otherwise the download manager opens with its start
        // view.
        if (dispatched.getBooleanExtra("is_download_finish", false)) {
            newspaperIntent = new Intent(getApplicationContext(), MnPaperReader.class);
            newspaperIntent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
            newspaperIntent.putExtra("MN_PAPER_MEB_CONTENT_ID", dispatched.getStringExtra("contentID"));
            newspaperIntent.putExtra("MN_PAPER_MEB_PATH", dispatched.getStringExtra("PATH"));
            newspaperIntent.putExtra("MN_PAPER_MEB_PAPER_NAME", dispatched.getStringExtra("BOOKNAME_TAG"));
            newspaperIntent.putExtra("MN_PAPER_MEB_DOWNLOAD_FINISH_FROM_NOTICE", true);
        } else {
            newspaperIntent = new Intent(getApplicationContext(), DMActivity.class);
            newspaperIntent.putExtra("showStartView", true);
        }
        return newspaperIntent;
    }
    
}
