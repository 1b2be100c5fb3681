/*
 * Builds, posts and cancels status-bar notifications for content downloads and plug-in downloads.
 * showContentNotification and showDownloadNotification each turn a DownloadState ordinal into a
 * status string and update DownloadContentController's downloading flag. Each then builds the tap
 * target and hands the notification to showNotification; content downloads get their target from
 * buildIntent, while plug-in downloads pick a management screen from the content ID. A
 * NotificationType's ordinal is both the notification id and the PendingIntent request code, so a
 * new notification of one type replaces the previous one. All posting and cancelling methods are
 * static synchronized, so they run one at a time on the class lock.
 */
package com.obletec.bplusc.reader.recentlyread;


import com.obletec.bplusc.httpservice.constant.DownloadState;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.obletec.bplusc.database.BookProvider;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.SkinManagement;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.beldetix.client.R;

/**
 * <p>
 * Notification管理类
 * </p>
 */
public class NotificationHelper {
    /**
     * Reassigned from the context on every showNotification and cancelNotification call;
     * cancelAll2 uses its own local variable instead.
     */
    private static NotificationManager notificationManager;

    /**
     * Holds the DownloadData id as a string. Each show method sets it before building anything, so
     * it keeps the id from the latest call that got past the null checks.
     */
    public static String lastContentId;

    /**
     * 根据内容类型和下载状态组装Intent
     */
    private static Intent buildIntent(Context context, int downloadState, DownloadData downloadData) {
        // Every intent targets SMS_wakeup, but only a finished download gets the reading extras,
        // chosen by the numeric content type. contentType is parsed with Integer.valueOf, so a
        // non-numeric value throws NumberFormatException. For example, a finished type 6 item is
        // sent as notification_contentType 2 with chapter id, chapter name and NotifyFlag. A type
        // 4 item matches no case and carries only the two finish flags.
        Intent intent = new Intent(context, SMS_wakeup.class);
        int contentType = Integer.valueOf(downloadData.contentType);
        if (downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
            intent.putExtra("is_download_finish", true);
            // 从通知栏进行阅读
            intent.putExtra("is_from_notification", true);
            switch (contentType) {
                case 1:
                    intent.putExtra("notification_contentType", 1);
                    intent.putExtra("CONTENT_ID_TAG", downloadData.contentId);
                    intent.putExtra("BOOKNAME_TAG", downloadData.bookName);
                    intent.putExtra("PATH", downloadData.path);
                    intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterId);
                    intent.putExtra("CHAPTER_NUM_TAG", downloadData.chapterNum);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogo);
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    break;
                case 3:
                    intent.putExtra("notification_contentType", 3);
                    intent.putExtra("CONTENT_ID_TAG", downloadData.contentId);
                    intent.putExtra("BOOKNAME_TAG", downloadData.bookName);
                    intent.putExtra("CHAPTER_NUM_TAG", downloadData.chapterNum);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogo);
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    break;
                case 2:
                case 6:
                    intent.putExtra("notification_contentType", 2);
                    intent.putExtra("BOOKNAME_TAG", downloadData.bookName);
                    intent.putExtra("CONTENT_ID_TAG", downloadData.contentId);
                    intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterId);
                    intent.putExtra("CHAPTER_NAME_TAG", downloadData.chapterName);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogo);
                    intent.putExtra("COME_FROM_OFFLINE", true);

                    intent.putExtra("NotifyFlag", true);

                    break;
                case 5:
                    intent.putExtra("notification_contentType", 5);
                    intent.putExtra("CONTENT_ID_TAG", downloadData.contentId);
                    intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterId);
                    intent.putExtra("CHAPTER_NAME_TAG", downloadData.chapterName);
                    intent.putExtra("CHAPTER_NUM_TAG", downloadData.chapterNum);
                    intent.putExtra("BOOKNAME_TAG", downloadData.bookName);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogo);
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    // Type 5 also reads the chapter description from BookProvider, which comes
                    // back as an empty string when no row matches.
                    String bookProDescription = queryDescription(context, downloadData.contentId, downloadData.chapterId,
                            downloadData.contentType);
                    intent.putExtra("BOOK_DESC_TAG", bookProDescription);
                    break;
                case 7:

                    intent.putExtra("PATH", downloadData.path);
                    intent.putExtra("BOOKNAME_TAG", downloadData.bookName);
                    break;
            }
        }

        // Type 7 always gets jump_newspaper and every other type gets jump_loading, whatever the
        // download state.
        if (contentType == 7) {
            intent.putExtra("jump_newspaper", true);
        } else {
            intent.putExtra("jump_loading", true);
        }
        // SINGLE_TOP lets an SMS_wakeup instance already on top receive this intent instead of a
        // new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * 根据内容ID、章节ID和内容类型查询章节描述
     */
    public static String queryDescription(Context ct, String contentID, String chapterID, String contentType) {
        // Matches all three values at once through selection arguments and reads the desc column
        // of the first row only. It returns an empty string when the resolver gives no cursor or
        // the cursor has no rows, and it closes the cursor whenever one was returned.
        String desc = "";

        Cursor cursor = ct.getContentResolver().query(BookProvider.contentUri, new String[] {"desc"},
                "content_id=? and chapter_id=? and content_type=?",
                new String[] {String.valueOf(contentID), String.valueOf(chapterID), String.valueOf(contentType)},
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();

                desc = cursor.getString(cursor.getColumnIndex("desc"));
            }
            cursor.close();
        }
        return desc;
    }

    /**
     * 显示Notification
     */
    public static synchronized void showNotification(Notification notification, Context context, int id) {
        // Posting with an id that is already shown replaces that notification.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * 取消所有的Notification
     */
    public static synchronized void cancelAll2(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * 根据不同的NotificationType取消Notification
     */
    public static synchronized void cancelNotification(Context context, int type) {
        // type is the notification id, so pass the NotificationType ordinal that the show methods
        // used, for example 3 for NOTIFICATION_DOWNLOAD_PLUGIN.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(type);
    }

    /**
     * 设置下载插件时notification
     */
    public static synchronized void showDownloadNotification(Context context, DownloadData downloadData,
            int downloadState, final NotificationType type) {
        // The title is the plug-in kind, two spaces, the content name, two spaces and then the
        // state text; tapping opens the management screen for that kind. downloadState must be a
        // valid DownloadState ordinal, because values()[downloadState] throws
        // ArrayIndexOutOfBoundsException otherwise.
        lastContentId = Integer.toString(downloadData.id);

        String downloadString = null;
        StringBuffer contentTitle = new StringBuffer();
        Intent intentNotification = null;

        DownloadState transformedState = DownloadState.values()[downloadState];

        // Only FINISH and STARTING change the shared downloading flag; FAIL, PAUSE and WAIT only
        // choose the text.
        switch (transformedState) {
            case DOWNLOAD_FINISH:
                downloadString = context.getString(R.string.downloaded);

                DownloadContentController.setDownloading(false);

                break;
            case DOWNLOAD_STARTING:
                downloadString = context.getString(R.string.notification_download_1);

                DownloadContentController.setDownloading(true);

                break;
            case DOWNLOAD_FAIL:
                downloadString = context.getString(R.string.network_error_hint);

                break;
            case DOWNLOAD_PAUSE:
                downloadString = context.getString(R.string.download_stop);
                break;
            case DOWNLOAD_WAIT:
                downloadString = context.getString(R.string.downloading_status_waiting);

                break;
            default:
                break;
        }

        // 内容ID前两位表示插件类型
        String typeCode = downloadData.contentId.substring(0, 2);
        // The prefix taken above needs a content ID of at least two digit characters. For example,
        // "02" parses to 2, which gives the plug-in title and PluginInfo with the content ID as
        // PLUGIN_ID_TAG. A code matching no case keeps its raw two characters as the title.
        String typeTitle = typeCode;
        if (typeCode != null && !"".equals(typeCode)) {
            switch (Integer.parseInt(typeCode)) {
                case 1:
                    typeTitle = context.getString(R.string.skin_manage_title);
                    intentNotification = new Intent(context, SkinManagement.class);

                    break;
                case 2:
                    typeTitle = context.getString(R.string.plugin_manage_title);
                    intentNotification = new Intent(context, PluginInfo.class);
                    intentNotification.putExtra("PLUGIN_ID_TAG", downloadData.contentId);

                    break;
                case 3:
                    typeTitle = context.getString(R.string.fonts_manage_title);
                    intentNotification = new Intent(context, FontManagement.class);

                    break;
                case 4:
                    typeTitle = context.getString(R.string.tts_manage_title);
                    intentNotification = new Intent(context, TTSManagement.class);

                    break;

            }

        }

        contentTitle.append(typeTitle);
        contentTitle.append("  ");
        // the plug-in's name, as its starters set it
        contentTitle.append(downloadData.contentName);
        contentTitle.append("  ");
        contentTitle.append(downloadString);

        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target screen
        // forward and closes the activities above it, instead of stacking a new one.
        intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT keeps the PendingIntent for this request code but swaps in the new
        // intent's extras, so a tap carries the latest plug-in ID.
        PendingIntent contentIntent = PendingIntent.getActivity(context, type.ordinal(), intentNotification,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.cmcc_mainmenu_mobilereader_download,
                contentTitle.toString(), System.currentTimeMillis());
        notification.setLatestEventInfo(context, context.getString(R.string.notification_download),
                contentTitle.toString(), contentIntent);
        // The flags are assigned rather than OR-ed, which leaves auto-cancel as the only flag, so
        // the notification disappears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        showNotification(notification, context, type.ordinal());
    }

    /**
     * 显示下载Notification
     */
    public synchronized static void showContentNotification(Context context, DownloadData downloadData,
            int downloadState, final NotificationType type) {
        // Returns without posting anything or touching lastContentId when downloadData is null.
        if (downloadData == null) {
            return;
        }

        // A null display name (the name, then its author in brackets) shows nothing.
        if (downloadData.displayName == null) {
            return;
        }

        lastContentId = Integer.toString(downloadData.id);

        String downloadString = null;

        DownloadState transformedState = DownloadState.values()[downloadState];

        switch (transformedState) {
            case DOWNLOAD_FINISH:
                downloadString = context.getString(R.string.downloaded);

                DownloadContentController.setDownloading(false);

                break;
            case DOWNLOAD_STARTING:
                // While an item whose contentType is not "7" is already downloading, the starting
                // state reads as downloading; otherwise it uses the start text.
                if (downloadData.downloading && !downloadData.contentType.equalsIgnoreCase("7")) {
                    downloadString = context.getString(R.string.downloading);
                } else {
                    downloadString = context.getString(R.string.notification_download_1);
                }

                DownloadContentController.setDownloading(true);

                break;
            case DOWNLOAD_FAIL:
                downloadString = context.getString(R.string.network_error_hint);

                break;
            case DOWNLOAD_PAUSE:
                downloadString = context.getString(R.string.download_stop);
                break;
            case DOWNLOAD_WAIT:
                downloadString = context.getString(R.string.downloading_status_waiting);

                break;
            default:
                break;
        }

        // The tap target depends on the state: a finished download carries the reading extras from
        // buildIntent, while other states carry only the jump flag.
        Intent intent = buildIntent(context, downloadState, downloadData);
        PendingIntent contentIntent = PendingIntent.getActivity(context, type.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        StringBuffer contentTitle = new StringBuffer();
        if (downloadData.displayName != null) {
            // The display name, after trimParenthesized and trim(), goes inside 《》. A null result
            // leaves only the space.
            if (HttpStorageUtils.trimParenthesized(downloadData.displayName) != null) {
                contentTitle.append("《").append(HttpStorageUtils.trimParenthesized(downloadData.displayName).trim())
                        .append("》");
            }
        }

        contentTitle.append(" ");

        // The same text is both the ticker and the expanded text. For example, a trimmed name Foo
        // gives 《Foo》, then a space, then the state string.
        Notification notification = new Notification(R.drawable.cmcc_mainmenu_mobilereader_download,
                contentTitle.toString() + downloadString, System.currentTimeMillis());
        notification.setLatestEventInfo(context, context.getString(R.string.notification_download),
                contentTitle.toString() + downloadString, contentIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        showNotification(notification, context, type.ordinal());

    }

}
