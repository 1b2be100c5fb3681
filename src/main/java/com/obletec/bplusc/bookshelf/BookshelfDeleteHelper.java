/*
 * Deletes bookshelf items. It shows confirm dialogs, does the bookmark steps on the calling
 * thread, and does the record and download removal on a background thread. For one item,
 * showDeleteDialog confirms through DeleteConfirmRunnable into deleteItem, which starts
 * DeleteItemRunnable. For several items, showDeleteConfirm goes through DeleteListRunnable into
 * deleteList, which starts DeleteAllRunnable. deleteItems instead clears each item's chapterTag
 * and syncs it through ResetItemsRunnable. Each background job ends in notifyFinished, which posts
 * to DismissHandler so that dismissProgress calls the DismissCallback and drops the shared static
 * progress dialog.
 */
package com.obletec.bplusc.bookshelf;


import com.obletec.bplusc.app.LoadingDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.DialogHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.MaskingCheckBox;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.logging.StringUtils;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

public class BookshelfDeleteHelper {
    /**
     * Static, so one loading dialog reference is shared by every helper instance; isDialogShowing
     * reads it and dismissProgress clears it.
     */
    private static LoadingDialog progressDialog;

    /**
     * The handler binds to the Looper of the thread that constructs this helper, and messages from
     * worker threads are delivered on that thread.
     */
    private Handler handler = new DismissHandler(this);
    Context context;
    private DismissCallback callback;

    public BookshelfDeleteHelper(Context context, DismissCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The checkbox row, whose state becomes isChecked, appears only for type 4 items, and tapping
     * anywhere on the row toggles the box.
     */
    public void showDeleteDialog(ShelfItem item) {
        View checkbox = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        TextView text = ((TextView) checkbox.findViewById(R.id.DialogText));
        text.setTextColor(ThemeResources.getColor(R.color.white));
        LinearLayout linearLayout = (LinearLayout) checkbox.findViewById(R.id.DialogLinearLayout_checkbox);
        LinearLayout lineLayout = (LinearLayout) checkbox.findViewById(R.id.line_layout);
        TextView cbText = ((TextView) checkbox.findViewById(R.id.DialogText_checkbox));
        cbText.setTextColor(ThemeResources.getColor(R.color.white));
        final MaskingCheckBox imageCheckbox = (MaskingCheckBox) checkbox.findViewById(R.id.DialogImage_checkbox);

        text.setText(context.getString(R.string.delete_current_downloading));
        if (item.type == 4) {
            lineLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageCheckbox.setChecked(!imageCheckbox.isChecked());
                }
            });
        } else {
            lineLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }
        // The confirm action reads the checkbox when the user confirms, not when the dialog is
        // built.
        final DialogHelper dialog = new DialogHelper(context, checkbox).setConfirmAction(new DeleteConfirmRunnable(this, item, imageCheckbox));
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * A null item returns before any progress dialog is created. For type 1, a delete request goes
     * through DeleteBookmarkPresenter with no listener, and the success toast shows right away
     * without waiting for a result.
     */
    void deleteItem(ShelfItem item, boolean isChecked) {
        if (item == null) {
            return;
        }
        showProgress();

        switch (item.type) {
            case 1:
                if (!StringUtils.isEmpty(item.book.bookmarkId)) {
                    DeleteBookmarkPresenter presenter = new DeleteBookmarkPresenter(context, null);
                    Bundle args = new Bundle();
                    args.putString("bookmarkId", item.book.bookmarkId);
                    presenter.sendWithArgs(args);
                }
                Toast.makeText(context, context.getString(R.string.abstract_delete_local_shelfbookmark_success), Toast.LENGTH_SHORT).show();
                break;
            // Types 2 and 3 remove the local bookmark by contentId. Type 4 and unknown types skip the
            // bookmark step.
            case 2:
            case 3:
                new ShelfBookmarkManager(context).removeBookmark(context, null, item.book.contentId);
                break;
            default:
                break;
        }

        // Record removal runs on a new thread, and the runnable ends with notifyFinished.
        DeleteItemRunnable runnable = new DeleteItemRunnable(this, item, isChecked);
        new Thread(runnable).start();
    }

    public static boolean isDialogShowing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Called from worker threads; posting to the handler moves dismissProgress onto the handler's
     * thread. DismissHandler does not inspect the message code 5.
     */
    final void notifyFinished() {
        if (handler != null) {
            handler.sendEmptyMessage(5);
        } else {
            dismissProgress();
        }
    }

    /**
     * Runs on a worker thread and picks the database action by type: 1 removes the content record,
     * 2 deletes a folder entry, and 4 passes isChecked to removeItemOptionalFile. Type 3 cancels
     * the download notification when it belongs to this content, then removes the record as below.
     * Any other type does nothing.
     */
    final void updateItem(ShelfItem item, boolean isChecked) {
        //数据库修改操作，子线程
        if (item.type == 1) {
            BookshelfManager.getInstance(context).removeContentRecord(item.book.contentId);
        } else if (item.type == 2) {
            BookshelfManager.getInstance(context).deleteFolderEntry(item.book.contentId);
        } else if (item.type == 4) {
            BookshelfManager.getInstance(context).removeItemOptionalFile(item.book, isChecked);
        } else if (item.type == 3) {
            if (NotificationHelper.lastContentId != null && NotificationHelper.lastContentId.equals(item.book.contentId)) {
                NotificationHelper.cancelNotification(context, NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
            }
            // File types "2", "5" and "6" go through deleteDownloadTask, which removes every
            // related record. Other types remove the single record and send a cancel only if it is
            // starting or waiting.
            if (item.book.fileType.equals("2") || item.book.fileType.equals("5")
                    || item.book.fileType.equals("6")) {
                deleteDownloadTask(item.book);
            } else {
                BookshelfManager.getInstance(context).removeItem(item.book);
                if (item.book.state == DownloadState.DOWNLOAD_STARTING.ordinal() || item.book.state == DownloadState.DOWNLOAD_WAIT.ordinal()) {
                    // 如果删除的条目为等待或下载中，则删除后，执行取消动作
                    deleteLocalDownload(item.book);
                }
            }
        }
    }

    /**
     * Queries related records with the value 1, sends a cancel for each one that is starting or
     * waiting, and removes each. It then removes by contentId whether or not the query found
     * anything.
     */
    private void deleteDownloadTask(DownloadData data) {
        List<DownloadData> dataList = BookshelfManager.getInstance(context).queryByContent(data, 1);
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                DownloadData item = dataList.get(i);
                if (item.state == DownloadState.DOWNLOAD_STARTING.ordinal() || item.state == DownloadState.DOWNLOAD_WAIT.ordinal()) {
                    deleteLocalDownload(item);
                }
                BookshelfManager.getInstance(context).removeItem(item);
            }
        }
        BookshelfManager.getInstance(context).removeByContentId(data);
    }

    /**
     * Sends a DOWNLOAD_DELETE action carrying the URL and the record itself, with no listener
     * attached.
     */
    private void deleteLocalDownload(DownloadData data) {
        DownloadContentPresenter presenter = new DownloadContentPresenter(context,
                null, DownloadAction.DOWNLOAD_DELETE);
        Bundle bundle = new Bundle();
        bundle.putString("url", data.url);
        bundle.putSerializable("downloadData", data);
        presenter.sendWithArgs(bundle);
    }

    /**
     * Does not remove anything: it blanks chapterTag on each item and syncs it on a worker thread.
     * A null list returns before progress is created.
     */
    public void deleteItems(List<ShelfItem> list) {
        if (list == null) {
            return;
        }
        showProgress();
        ResetItemsRunnable runnable = new ResetItemsRunnable(this, list);
        new Thread(runnable).start();
    }

    /**
     * True as soon as any item has type 4, which decides whether the multi-item confirm shows the
     * checkbox row; an empty list gives false.
     */
    private boolean containsDownloading(List<ShelfItem> list) {
        int _len = list.size();
        for (int i = 0; i < _len; i++) {
            ShelfItem item = list.get(i);
            if (item.type == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same layout as showDeleteDialog, but the caller supplies the message and the checkbox row
     * gets no click handler, so only the box itself toggles.
     */
    public void showDeleteConfirm(List<ShelfItem> list, String message) {
        View checkbox = LayoutInflater.from(context).inflate(R.layout.bookstore_dialog, null);
        TextView textView = ((TextView) checkbox.findViewById(R.id.DialogText));
        textView.setTextColor(ThemeResources.getColor(R.color.white));
        LinearLayout lineLayout = (LinearLayout) checkbox.findViewById(R.id.line_layout);
        LinearLayout linearLayout = (LinearLayout) checkbox.findViewById(R.id.DialogLinearLayout_checkbox);
        TextView textViewCb = ((TextView) checkbox.findViewById(R.id.DialogText_checkbox));
        textViewCb.setTextColor(ThemeResources.getColor(R.color.white));
        final CheckBox imageCheckbox = (CheckBox) checkbox.findViewById(R.id.DialogImage_checkbox);

        textView.setText(message);
        if (containsDownloading(list)) {
            lineLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            lineLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }
        final DialogHelper dialog = new DialogHelper(context, checkbox).setConfirmAction(new DeleteListRunnable(this, list, imageCheckbox));
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Bookmarks for type 2 and 3 items are removed in one batch call on the calling thread; for
     * example, types [1, 3, 4, 2] add two contentIds. The batch call is made even when no IDs were
     * collected. Record removal then runs on a worker thread, with one checkbox value applied to
     * every item.
     */
    public void deleteList(List<ShelfItem> list, boolean isChecked) {
        if (list == null) {
            return;
        }
        showProgress();
        ArrayList<String> folderBookIds = new ArrayList<String>();
        int _len = list.size();
        for (int i = 0; i < _len; i++) {
            ShelfItem item = list.get(i);
            if (item.type == 2 || item.type == 3) {
                folderBookIds.add(item.book.contentId);
            }
        }

        new ShelfBookmarkManager(context).removeBookmarks(context, null, folderBookIds);

        DeleteAllRunnable runnable = new DeleteAllRunnable(this, list, isChecked);
        new Thread(runnable).start();
    }

    /**
     * Replaces the shared static reference with a new LoadingDialog of type 5.
     */
    private void showProgress() {
        progressDialog = new LoadingDialog(context);
        progressDialog.setType(5);
    }

    /**
     * Runs on the handler's thread. It notifies the callback first, then dismisses and nulls the
     * shared dialog, so a later isDialogShowing returns false.
     */
    final void dismissProgress() {
        if (callback != null) {
            callback.onFinish();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
