/*
 * Handles the replies to download and subscription requests that arrive on an Android Handler as
 * Message objects. Each status code becomes toasts, dialogs, database updates or follow-up
 * requests. handleMessage reads the status from arg2, the request kind from what, and the response
 * document and original request from the message Bundle. A few status codes get the same handling
 * for every request kind; all others are routed by request kind. All state it reads or writes
 * lives on the DownloadContentController given to the constructor: haveOrdered, the batch
 * counters, the current presenter and request bundle, and the current content. Several success
 * paths send a new DownloadContentPresenter request whose reply comes back through
 * controller.callbackHandler, so the next step runs through this callback again.
 */
package com.obletec.bplusc.httpservice.service;

import static com.obletec.bplusc.httpservice.service.DownloadContentController.context;
import static com.obletec.bplusc.httpservice.service.DownloadContentController.handleResponse;
import static com.obletec.bplusc.httpservice.service.DownloadContentController.isDownloadInProgress;
import static com.obletec.bplusc.httpservice.service.DownloadContentController.notifyDownloadStart;
import static com.obletec.bplusc.httpservice.service.DownloadContentController.startFascicleDownload;
import static com.obletec.bplusc.httpservice.service.DownloadContentController.updateDownloadStatus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.download.DownloadBehaviour;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.chapter.ChapterDownloadInfo;
import com.obletec.bplusc.presenter.ChapterListParser;
import com.obletec.bplusc.presenter.DocDownloadResolver;
import com.obletec.bplusc.presenter.DownloadUrlInfo;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadChapter;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadFascicle;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A Handler.Callback, so returning true marks a message as handled, and returning false lets the
 * Handler run its own handleMessage for it.
 */
class DownloadContentHandler implements Handler.Callback {

    /**
     * Every shared flag, counter, presenter, database helper and dialog that the branches below
     * touch belongs to this controller. The statically imported helpers receive it as their first
     * argument, so they work on the same state.
     */
    final DownloadContentController controller;

    /**
     * Keeps a reference to the controller and copies none of its state, so changes made here are
     * visible to the controller at once, and the reverse.
     */
    DownloadContentHandler(DownloadContentController outer) {
        this.controller = outer;
    }

    /**
     * Runs two levels of switch. The outer one is on the status code and handles codes that behave
     * the same for every request. Its default case switches on msg.what and gives each request
     * kind its own status handling. Some branches return early with false or with the result of
     * handleResponse; all others fall through to the final return of ret.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Stays true unless the batch-chapter path, an unknown msg.what, or the handleResponse
        // result for msg.what 82 changes it. Most error paths return false directly instead.
        boolean ret = true;
        // arg2 carries the server status and what carries the request kind. arg1 is read only for
        // msg.what 11, as the subscription type.
        int statusCode = msg.arg2;

        // 记录特定错误码
        if (statusCode == 9001
                || statusCode == 9002
                || statusCode == 9003
                || statusCode == 9009) {
            // The parentheses make errorBase3 + 7014 evaluate before the result is appended to
            // moduleCode03. If errorBase3 is numeric, it is summed with 7014 rather than joined to
            // it as digits.
            final String errorCode = ModuleCodes.moduleCode03
                    + (ModuleCodes.errorBase3 + 7014);
            final String errorType = "Service";
            final ErrorInfo errorInfo = new ErrorInfo(errorType, errorCode, null);
            final String msgString = "DownloadContentController.Callback() entered: resultCode = "
                    + Integer.toString(statusCode);
            TrackLogger
                    .getInstance()
                    .debug(HttpStorageUtils.getContext(), errorInfo, null, msgString);
        }

        // This is set before any branch runs, so it holds the what of the latest message even when
        // a branch below returns early.
        controller.lastMessageWhat = msg.what;

        DownloadBehaviour behaviour = null;
        boolean isHandlerInvoked = false;
        DownloadData downloadData = null;
        ArrayList<DownloadData> batchDatas = null;

        // Both values are read with getSerializable and cast. If "reqInfo" is missing, requestInfo
        // is null, none of the instanceof tests below match, and the request locals keep their
        // defaults.
        Bundle responseBundle = msg.getData();
        ResponseData doc = (ResponseData) responseBundle.getSerializable("doc");
        NativeRequest requestInfo = (NativeRequest) responseBundle.getSerializable("reqInfo");

        // Only one of downloadData and batchDatas is filled. A batchDownloadChapter request leaves downloadData
        // null, and any other request type leaves all four locals at their defaults.
        if (requestInfo instanceof downloadContent) {
            // A single-content request gives both the DownloadData to update and the flags that
            // decide whether its status is updated on failure.
            downloadData = ((downloadContent) requestInfo).getDownloadData();
            behaviour = ((downloadContent) requestInfo).getUserBehaviour();
            isHandlerInvoked = ((downloadContent) requestInfo).isCloudHandler();
        } else if (requestInfo instanceof batchDownloadChapter) {
            // The batch counters are cleared when each batch-chapter reply is unpacked, so the
            // count behind the one-toast check below starts from zero for this reply only.
            controller.queuedCount = 0;
            controller.addedCount = 0;
            batchDatas = ((batchDownloadChapter) requestInfo).getBatchDownloadDatas();
            behaviour = ((batchDownloadChapter) requestInfo).getUserBehaviour();
            isHandlerInvoked = ((batchDownloadChapter) requestInfo).isCloudHandler();
        } else if (requestInfo instanceof batchDownloadFascicle) {
            // A fascicle batch request also yields one DownloadData, the parent content, which the
            // fascicle branch later looks up by contentId.
            downloadData = ((batchDownloadFascicle) requestInfo).getDownloadData();
            behaviour = ((batchDownloadFascicle) requestInfo).getUserBehaviour();
            isHandlerInvoked = ((batchDownloadFascicle) requestInfo).isCloudHandler();
        }

        // Created for every message but used only by the session error dialog. It carries this
        // handler and msg.what, so the dialog can send the same request again.
        ResendRequestCallback relogCallback = new ResendRequestCallback(this, msg.what);

        // 一般错误的统一处理
        switch (statusCode) {
        // The status is marked failed only when the controller is not in silent mode and the
        // request came from the cloud handler. The message then counts as handled, because the
        // break leaves ret true.
        case -2:
            Toast.makeText(context, ErrorMessages.getMessage(String.valueOf(statusCode)), Toast.LENGTH_SHORT).show();
            controller.dismissLoadingDialog();
            if (!controller.haveOrdered && isHandlerInvoked) {
                updateDownloadStatus(controller, downloadData, false);
            }
            break;

        // These three codes share one path. An offline download returns false without showing any
        // dialog. Every other behaviour, including a null one, goes through the session error
        // dialog.
        case -1:
        case 2005:
        case 7071:
            controller.dismissLoadingDialog();
            if (behaviour != null && behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD) {
                return false;
            } else {
                // Dismiss before creating new SessionErrorDialog.
                if (!SessionErrorDialog.dismissStaleDialogs(context)) {
                    new SessionErrorDialog(context).handleSessionError(true, String
                            .valueOf(statusCode), relogCallback);
                }
                break;
            }

        // Like the session codes above, an offline download returns false without user
        // interaction. Any other behaviour opens the login screen with the controller's
        // loginCallback, and the message counts as handled.
        case 9001:
        case 9002:
        case 9003:
        case 9004:
        case 9009:
            controller.dismissLoadingDialog();
            // handle special case for offline application
            if (behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD) {
                return false;
            } else {
                LoginHelper.showLogin(context, controller.loginCallback);
                break;
            }

        // Every status not caught above lands here, including 0. What happens next depends on
        // msg.what; a what that none of the cases below match sets ret to false.
        default:
            // 针对不同的请求进行不同的响应处理
            switch (msg.what) {

                // 下载内容
                case 20:
                    // Any exception thrown in this branch is caught. The loading dialog is
                    // dismissed and the stack trace printed, and ret stays true, so the message
                    // still counts as handled.
                    try {
                        switch (statusCode) {
                        // These four codes are all treated as permission to download. The status
                        // is marked successful at once, unless the controller is in silent mode or
                        // the request did not come from the cloud handler.
                        case 0:
                        case 2017:
                        case 2022:
                        case 2023:
                            if (!controller.haveOrdered && isHandlerInvoked) {
                                updateDownloadStatus(controller, downloadData, true);
                            }
                            // The numeric type is used twice below: for the in-progress check, and
                            // to choose the newspaper text for type 7 over the book text for every
                            // other type.
                            int downloadType = StringUtils.toInt(downloadData.downloadType);

                            // When the stored record has any fascicles, the first fascicle's id is
                            // written back under this contentId, together with the stored content
                            // name.
                            DownloadData oldData = controller.dbHelper.queryByContentId(downloadData.contentId);
                            int fascicleCount = 0;
                            if (oldData != null && oldData.fascicleList != null) {
                                fascicleCount = oldData.fascicleList.size();
                            }

                            if (fascicleCount > 0) {
                                String id = oldData.fascicleList.get(0).fascicleId;
                                controller.dbHelper.updateFascicleInfo(downloadData.contentId, id, oldData.contentName);
                            }

                            // Keeps only the last path segment. For example, "/data/x/pre_12.enc"
                            // gives "pre_12.enc". A path with no slash is kept whole, because
                            // lastIndexOf returns -1 and the substring starts at 0.
                            String encFilePath = null;
                            if (downloadData.filePath != null) {
                                encFilePath = downloadData.filePath.substring(downloadData.filePath.lastIndexOf("/") + 1);
                            }

                            // A name starting with "pre" triggers the preview handling. Because
                            // this is an if/else-if with no return, processing then carries on to
                            // URL resolution below. Only the in-progress branch stops early.
                            if (encFilePath != null && encFilePath.startsWith("pre")) {
                                controller.handlePreview(downloadData);
                            } else if (isDownloadInProgress(controller, downloadData.contentId, downloadData.resourceId, downloadType)) {
                                // Type 7 gets the newspaper wording; every other type gets the
                                // book wording.
                                if (downloadType == 7) {
                                    Toast.makeText(context, context.getString(R.string.newspaper_downloading), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
                                }

                                // Hide progress dialog
                                controller.dismissLoadingDialog();
                                // A download of the same content, resource and type already
                                // exists, so no new request is sent and the message is passed on
                                // unhandled.
                                return false;
                            }

                            // Get download url, file name, file size from the doc
                            DocDownloadResolver docResolver = new DocDownloadResolver(doc);
                            // A null result means the doc gave no download information. The dialog
                            // is dismissed and the break leaves the inner switch, so ret stays
                            // true.
                            DownloadUrlInfo urlInfo = docResolver.resolve();
                            if (urlInfo == null) {
                                controller.dismissLoadingDialog();
                                break;
                            }
                            final String downloadUrl = urlInfo.getUrl();
                            final String fileName = urlInfo.getFileName();
                            final long fileSize = urlInfo.getFileSize();

                            // Modify the data and add the info retrieved from doc.
                            if (downloadUrl != null && HttpStorageUtils.hasHost(downloadUrl)) {
                                // A zero file size is treated as a resource error. A running
                                // controller.downloadTask is cancelled and cleared, and nothing
                                // new is queued.
                                if (fileSize == 0) {
                                    Toast.makeText(context, R.string.download_resources_error, Toast.LENGTH_LONG).show();
                                    if (controller.downloadTask != null
                                            && controller.downloadTask.isRunning()) {
                                        controller.downloadTask.cancel();
                                        controller.downloadTask = null;
                                    }
                                } else {
                                    // The DownloadData from the request object is changed in
                                    // place. The size is stored as a decimal string, for example
                                    // 1048576 becomes "1048576".
                                    downloadData.downloadUrl = downloadUrl;
                                    downloadData.fileName = fileName;
                                    downloadData.fileSize = String.valueOf(fileSize);
                                    downloadData.signature = urlInfo.getSignature();
                                    downloadData.transactionId = urlInfo.getTransactionId();

                                    AppLogger.error("devlog", "_data.transactionId is " + downloadData.transactionId);
                                    // Silent mode follows haveOrdered, so an ordered download is
                                    // queued without the usual foreground feedback.
                                    downloadData.silent = controller.haveOrdered;

                                    // Only the pair of a requested type "2" and a resolved type
                                    // "2" is rewritten to "6"; every other combination keeps its
                                    // requested type. The later checks for "7" and the
                                    // notifyDownloadStart call see the rewritten value.
                                    if ("2".equals(downloadData.downloadType) && "2".equals(urlInfo.getType())) {
                                        downloadData.downloadType = "6";
                                    }

                                    // Each start replaces controller.downloadPresenter. The
                                    // request carries downloadData under "downloadData".
                                    controller.downloadPresenter =
                                            new DownloadContentPresenter(
                                                    context,
                                                    controller.callbackHandler,
                                                    DownloadAction.DOWNLOAD_START);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("downloadData", downloadData);
                                    // The reply to this DOWNLOAD_START request arrives through
                                    // controller.callbackHandler, not as a return value here.
                                    controller.downloadPresenter.sendWithArgs(bundle);
                                    // The start toast appears only in silent mode. Type "7" gets
                                    // the newspaper text; every other type gets the book text.
                                    if (controller.haveOrdered)
                                    {
                                        if ("7".equals(downloadData.downloadType))
                                        {
                                            Toast.makeText(context, context.getString(R.string.newspaper_downloading_start), Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            Toast.makeText(context, context.getString(R.string.book_downloading_start), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // Refreshed after the new request has been sent, so the flag
                                    // can include the download just queued.
                                    controller.hasUnfinishedTasks = HttpStorageUtils
                                            .hasUnfinishedTasks();
                                    controller.dismissLoadingDialog();

                                    // 非免费下载 (as for a fascicle): free content (charge mode 0) starts no download service.
                                    if (downloadData.chargeMode != 0) {
                                        // Reached only for content whose chargeMode is not 0. Free
                                        // content is queued above but triggers no start
                                        // notification.
                                        notifyDownloadStart(controller, downloadData.contentId, downloadData.resourceId, String.valueOf(downloadData.downloadType));
                                    }
                                }

                            } else {
                                // The URL was null or had no host, so nothing is queued and only
                                // the loading dialog is closed.
                                controller.dismissLoadingDialog();
                            }
                            break;

                        // The event is logged with offset 7001 (the special codes above use 7014)
                        // and the controller's contentId, then the dialog is dismissed before the
                        // checks below.
                        case 2016:
                            final String errorCode = ModuleCodes.moduleCode03
                                    + (ModuleCodes.errorBase3 + 7001);
                            final String errorType = "Service";
                            final ErrorInfo errorInfo = new ErrorInfo(errorType,
                                    errorCode, null);
                            final String msgString = "DownloadContentController.Callback() entered: mContentID="
                                    + controller.contentId + ", MessageDef.DOWNLOAD_CONTENT";
                            TrackLogger.getInstance().debug(HttpStorageUtils.getContext(),
                                    errorInfo, null, msgString);

                            controller.dismissLoadingDialog();
                            if (behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD) {
                                return false;
                            }
                            // Any request that is silent or did not come from the cloud handler
                            // goes to handleResponse with msg.obj. For example, haveOrdered false
                            // and isHandlerInvoked true skips this and marks the status failed.
                            // The single | still evaluates both sides, which is harmless for two
                            // booleans.
                            if (controller.haveOrdered | !isHandlerInvoked) {
                                return handleResponse(controller, msg.what, msg.obj);
                            }
                            updateDownloadStatus(controller, downloadData, false);
                            return false;

                        // This code's message is shown in a long toast; nothing else changes
                        // except the dialog.
                        case 6201:
                            Toast.makeText(context, ErrorMessages.getMessage(String.valueOf(statusCode)), Toast.LENGTH_LONG).show();
                            controller.dismissLoadingDialog();
                            break;

                        // Every other status shows the message ErrorMessages maps to it, unless
                        // that message is null or empty, and then closes the dialog.
                        default:
                            String content = ErrorMessages.getMessage(String.valueOf(statusCode));
                            if (!"".equals(content) && content != null) {
                                Toast.makeText(context, content, Toast.LENGTH_LONG).show();
                            }

                            controller.dismissLoadingDialog();
                            break;
                        }
                    } catch (Exception e) {
                        // Closes the dialog even on failure; otherwise it would stay on screen
                        // with nothing left to dismiss it.
                        controller.dismissLoadingDialog();
                        e.printStackTrace();
                    }
                    break;

                // 批量下载章节
                case 94:
                    {
                        // Only 2016 returns from this switch. Every other status, errors included,
                        // breaks out and continues into the counting and chapter-matching steps
                        // below.
                        switch (statusCode) {
                        case 0:
                            if (!controller.haveOrdered && isHandlerInvoked) {
                                updateDownloadStatus(controller, downloadData, true);
                            }
                            break;
                        // Same order as the single-download 2016 path: log, dismiss, return false
                        // when offline, then either delegate to handleResponse or mark the status
                        // failed.
                        case 2016:
                            final String errorCode = ModuleCodes.moduleCode03
                                    + (ModuleCodes.errorBase3 + 7001);
                            final String errorType = "Service";
                            final ErrorInfo errorInfo = new ErrorInfo(errorType,
                                    errorCode, null);
                            final String msgString = "DownloadContentController.Callback() entered: mContentID="
                                    + controller.contentId
                                    + ", MessageDef.BATCH_DOWNLOAD_CHAPTER";
                            TrackLogger.getInstance().debug(HttpStorageUtils.getContext(),
                                    errorInfo, null, msgString);

                            controller.dismissLoadingDialog();
                            AppLogger.error("batchlog_6", "batchDownloadChapter return 2016");
                            if (behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD) {
                                return false;
                            }
                            if (controller.haveOrdered | !isHandlerInvoked) {
                                return handleResponse(controller, msg.what, msg.obj);
                            }
                            updateDownloadStatus(controller, downloadData, false);
                            return false;
                        // Statuses other than 0 and 2016 show their mapped message in a short
                        // toast, then still fall through to the processing below.
                        default:
                            if (statusCode != 0) {
                                Toast.makeText(context, ErrorMessages.getMessage(String.valueOf(statusCode)), Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        // Only in silent mode, each batch item not already in progress raises
                        // queuedCount and addedCount together. One toast appears when
                        // queuedCount reaches size minus downloadingCount. For example, with 5 items
                        // and downloadingCount 1, it shows on the 4th counted item, with addedCount 4 in
                        // the text. Both counters were reset to 0 when this request was unpacked.
                        if (batchDatas != null) {
                            // If it is in the background, Toast the user to show no more than one toast.
                            for (int i = 0; i < batchDatas.size(); i++) {
                                // The in-progress test for each item uses the controller's
                                // contentType, not the item's own downloadType. Only in silent
                                // mode is any item counted.
                                if (controller.haveOrdered && !isDownloadInProgress(controller, batchDatas.get(i).contentId, batchDatas.get(i).resourceId,
                                        Integer.parseInt(controller.contentType))) {

                                    controller.queuedCount++;
                                    controller.addedCount++;
                                    if (controller.queuedCount == batchDatas.size() - controller.downloadingCount && controller.addedCount > 0) {
                                        // Content type 7 gets the plain newspaper text; every
                                        // other type gets a text that includes how many items were
                                        // added.
                                        if (7 == Integer
                                                .parseInt(controller.contentType)) {
                                            Toast.makeText(
                                                    context,
                                                    context.getString(R.string.newspaper_downloading_start),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            Toast.makeText(
                                                    context,
                                                    context.getString(R.string.add_book)
                                                        + controller.addedCount
                                                        + context.getString(R.string.downloading_start),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                            }
                        }
                        // The doc is parsed once, and every batch item is matched against the
                        // whole parsed list.
                        List<ChapterDownloadInfo> chapterList = ChapterListParser.parse(doc);
                        if (batchDatas != null && chapterList != null) {
                            // Each item takes the first chapter whose URL has a host and contains
                            // both its contentId and its resourceId as substrings. For example, an
                            // item with content "c1" and resource "r9" matches ".../c1/r9.zip".
                            // Items with no match are left unchanged and nothing is sent for them.
                            for (DownloadData data : batchDatas) {
                                String contentID = data.contentId;
                                String resourceID = data.resourceId;
                                for (ChapterDownloadInfo chapter : chapterList) {
                                    String chapterFullUrl = chapter.getUrl();
                                    if (chapterFullUrl != null
                                            && HttpStorageUtils.hasHost(chapterFullUrl)
                                            && chapterFullUrl.contains(contentID)
                                            && chapterFullUrl.contains(resourceID)) {
                                        data.downloadUrl = chapterFullUrl;
                                        data.fileName = chapter.getFileName();
                                        data.signature = chapter.getSignature();
                                        data.silent = controller.haveOrdered;
                                        // 按资源类型设置下载类型
                                        String typeString = chapter.getType();
                                        // Resource type 1 becomes download type "2", 2 becomes
                                        // "6", and 5 stays "5". An empty, null or other type
                                        // leaves the item's downloadType as it was.
                                        if (typeString != null && !"".equals(typeString)) {
                                            switch (Integer.parseInt(typeString)) {
                                                case 1:
                                                    data.downloadType = "2";
                                                    break;
                                                case 2:
                                                    data.downloadType = "6";
                                                    break;
                                                case 5:
                                                    data.downloadType = "5";
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // The chapter's size is stored as a decimal string, as on
                                        // the single-download path.
                                        data.fileSize = String.valueOf(chapter.getFileSize());
                                        // The status is updated only when not in silent mode and a
                                        // callback handler exists. The single-download path checks
                                        // isHandlerInvoked here instead.
                                        if (!controller.haveOrdered && controller.callbackHandler != null) {
                                            updateDownloadStatus(controller, data, true);
                                        }
                                        // Each matched item replaces the controller's presenter,
                                        // so after the loop only the presenter of the last matched
                                        // item is still referenced.
                                        controller.downloadPresenter =
                                                new DownloadContentPresenter(
                                                        context,
                                                        controller.callbackHandler,
                                                        DownloadAction.DOWNLOAD_START);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("downloadData", data);
                                        controller.downloadPresenter.sendWithArgs(bundle);

                                        // As on the single path, only content with a nonzero
                                        // chargeMode triggers a start notification.
                                        if (data.chargeMode != 0) {
                                            notifyDownloadStart(controller, contentID, resourceID, data.downloadType);
                                        }
                                        // Stops scanning chapters for this item after its first
                                        // match, so one item can never queue two downloads.
                                        break;
                                    }
                                }
                            }
                            // ret becomes false even though the batch was processed, so the
                            // Handler's own handleMessage also sees this message.
                            controller.dismissLoadingDialog();
                            ret = false;

                        } else {
                            // Reached when batchDatas or the parsed chapter list is null. Only
                            // status 3115 gets a toast; for any other status the message is passed
                            // on with no user feedback.
                            AppLogger.error("batchlog_8", "batchDownloadChapter datas is NULL");
                            if (statusCode == 3115) {
                                Toast.makeText(context, ErrorMessages.getMessage(String.valueOf(statusCode)), Toast.LENGTH_SHORT).show();
                            }
                            controller.dismissLoadingDialog();
                            return false;
                        }
                        break;
                    }

                // 批量下载分册
                case 77:
                    {
                        switch (statusCode) {
                        // Success marks the parent status first, under the same silent and
                        // cloud-handler conditions as the single-download path.
                        case 0:
                            if (!controller.haveOrdered && isHandlerInvoked) {
                                updateDownloadStatus(controller, downloadData, true);
                            }

                            // The same "pre" name test as for single content, but it calls the
                            // fascicle preview handler. There is no return here, so the download
                            // checks below still run.
                            String encFilePath = null;
                            if (downloadData.filePath != null) {
                                encFilePath = downloadData.filePath.substring(downloadData.filePath.lastIndexOf("/") + 1);
                            }

                            if (encFilePath != null && encFilePath.startsWith("pre")) {
                                controller.handlePreviewFascicle(downloadData);
                            }

                            boolean toastMsg = false;

                            // msg.obj is taken to be the list of requested fascicles. This cast is
                            // not checked, and the list is later passed whole to
                            // startFascicleDownload.
                            List<FascicleData> fascicleDatas = (List<FascicleData>) msg.obj;
                            DownloadData book = null;
                            List<FascicleData> originalFascicleList = null;
                            // A stored book with downloadStatus 0 stops processing with the
                            // "already downloading" toast, and the message is passed on unhandled.
                            book = controller.dbHelper.queryByContentId(downloadData.contentId);
                            if (book != null && book.downloadStatus == 0) {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.book_downloading),
                                        Toast.LENGTH_SHORT).show();
                                controller.dismissLoadingDialog();
                                return false;
                            }

                            if (book != null) {
                                originalFascicleList = book.fascicleList;
                            }

                            // In silent mode, check the local records and whether their files exist;
                            // records marked as downloaded whose file is missing are deleted.
                            // Only the result for the last requested fascicle decides the toast.
                            if (originalFascicleList != null && controller.haveOrdered) {
                                // toastMsg is reset for each requested fascicle, so only the last
                                // one decides. For example, if A matches a status-3 record whose
                                // file exists and B matches nothing, toastMsg ends false and the
                                // download starts.
                                for (FascicleData item : fascicleDatas) {
                                    String originalId = item.fascicleId;
                                    toastMsg = false;
                                    for (FascicleData oldItem : originalFascicleList) {
                                        String id = oldItem.fascicleId;
                                        if (originalId != null && originalId.equals(id)) {
                                            // With a file path, status 3 and an existing file set
                                            // the toast, and status 3 with the file gone deletes
                                            // the record. Without a path, status 3 deletes the
                                            // record and any other status sets the toast. A record
                                            // with a path and a status other than 3 changes
                                            // nothing.
                                            if (oldItem.filePath != null) {
                                                File file = new File(oldItem.filePath);
                                                if (file.exists() && oldItem.downloadStatus == 3) {
                                                    toastMsg = true;
                                                } else if (!file.exists() && oldItem.downloadStatus == 3) {
                                                    controller.dbHelper.deleteFascicle(oldItem.contentId, oldItem.fascicleId);
                                                }
                                            } else {
                                                if (oldItem.downloadStatus == 3) {
                                                    controller.dbHelper.deleteFascicle(oldItem.contentId, oldItem.fascicleId);
                                                } else {
                                                    toastMsg = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // If the toast is chosen, nothing is downloaded, not even fascicles
                            // that have no stored record.
                            if (toastMsg) {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.book_downloading),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // All requested fascicles are handed over together with the parent
                                // DownloadData; the records deleted above no longer block them.
                                startFascicleDownload(controller, downloadData.contentId, fascicleDatas, downloadData);
                            }

                            controller.dismissLoadingDialog();
                            break;
                        // Unlike the other 2016 branches, the status check comes before the
                        // offline check here. A non-silent cloud request is marked failed even
                        // when offline.
                        case 2016:
                            final String errorCode = ModuleCodes.moduleCode03
                                    + (ModuleCodes.errorBase3 + 7001);
                            final String errorType = "Service";
                            final ErrorInfo errorInfo = new ErrorInfo(errorType,
                                    errorCode, null);
                            final String msgString = "DownloadContentController.Callback() entered: mContentID="
                                    + controller.contentId
                                    + ", MessageDef.BATCH_DOWNLOAD_FASCICLE";
                            TrackLogger.getInstance().debug(HttpStorageUtils.getContext(),
                                    errorInfo, null, msgString);

                            controller.dismissLoadingDialog();
                            // The status is marked failed and the message passed on, before the
                            // offline and delegation checks below.
                            if (!controller.haveOrdered && isHandlerInvoked) {
                                updateDownloadStatus(controller, downloadData, false);
                                return false;
                            }
                            if (behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD) {
                                return false;
                            }
                            return handleResponse(controller, msg.what, msg.obj);
                        default:
                            controller.dismissLoadingDialog();
                            if (statusCode != 0) {
                                Toast.makeText(context, ErrorMessages.getMessage(String.valueOf(statusCode)), Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        break;
                    }

                // 订购章节
                case 8:
                case 9:
                    {
                        switch (statusCode) {
                        // Shows a warning dialog and returns true, skipping the dismiss at the end
                        // of this branch, so the dialog is closed here instead.
                        case 2049:
                            ConsumeWarningDialog.show(context, context.getString(R.string.consume_warning_title),
                                    context.getString(R.string.server_response_2049));
                            controller.dismissLoadingDialog();
                            return ret;
                        case 0:
                        case 2017:
                        case 2022:
                        case 2023:
                        {
                            // Status 0 gets the reservation-success text; 2017, 2022 and 2023
                            // share the server_response_2023 text.
                            if (statusCode == 0) {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.boutique_reserve_success),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.server_response_2023),
                                        Toast.LENGTH_SHORT).show();
                            }
                            controller.dismissLoadingDialog();
                            // 再调自查，然后再进行下载
                            controller.downloadPresenter =
                                    new DownloadContentPresenter(
                                            context, controller.callbackHandler,
                                            DownloadAction.GENERALIZATION_HTTP);

                            // The controller's request bundle is reused across requests, so it is
                            // cleared first to drop keys left over from the previous send.
                            if (controller.requestBundle != null) {
                                controller.requestBundle.clear();
                            } else {
                                controller.requestBundle = new Bundle();
                            }
                            // A description sent back in the response overwrites the one on
                            // controller.currentData before that object is sent again.
                            String description = responseBundle.getString("description");
                            if (description != null) {
                                controller.currentData.description = description;
                            }

                            controller.requestBundle.putSerializable("downloadData",
                                    controller.currentData);
                            // Sends the current content again with the GENERALIZATION_HTTP action.
                            // The reply comes back through callbackHandler, where the next step,
                            // such as a download, can follow.
                            controller.downloadPresenter.sendWithArgs(controller.requestBundle);
                            break;
                        }

                        case 2053:
                            {
                                // Hands the response document, not msg.obj, to handleResponse and
                                // returns its result directly.
                                return handleResponse(controller, msg.what, doc);
                            }

                        default:
                            // Every other status shows the message mapped to it in a short toast.
                            if (statusCode != 0) {
                                String toastMessage;
                                toastMessage = ErrorMessages.getMessage(String.valueOf(statusCode));
                                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // Runs for every status in this branch that does not return early,
                        // including success, after the follow-up request has already been sent.
                        controller.dismissLoadingDialog();
                        break;
                    }
                // 订购专辑章节
                case 11:
                    {
                        // arg1 chooses what follows a successful subscription. Type 3 ends at
                        // onSubscribeSuccess; any other type triggers the same follow-up query as
                        // msg.what 8 and 9.
                        int subscribeType = msg.arg1;
                        switch (statusCode) {
                            case 0:
                            case 2017:
                            case 2022:
                            case 2023:
                                // The success text is built from two string resources with the
                                // content name of controller.currentData between them.
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.boutique_reserve_success1) +
                                                controller.currentData.contentName + context.getString(R.string.boutique_reserve_success2),
                                        Toast.LENGTH_SHORT
                                    ).show();

                                if (subscribeType == 3) {
                                    controller.onSubscribeSuccess();
                                } else {
                                    // 再调自查，然后再进行下载
                                    controller.downloadPresenter =
                                            new DownloadContentPresenter(
                                                    context, controller.callbackHandler,
                                                    DownloadAction.GENERALIZATION_HTTP);

                                    if (controller.requestBundle != null) {
                                        controller.requestBundle.clear();
                                    } else {
                                        controller.requestBundle = new Bundle();
                                    }
                                    controller.requestBundle.putSerializable("downloadData",
                                            controller.currentData);
                                    controller.downloadPresenter.sendWithArgs(controller.requestBundle);
                                }
                                break;

                            // Unlike msg.what 8 and 9, this warning does not return early, so the
                            // dismiss after the switch still runs.
                            case 2049:
                                ConsumeWarningDialog.show(context, context.getString(R.string.consume_warning_title),
                                        context.getString(R.string.server_response_2049));
                                break;
                            case 2027:
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.subscribe_catalog_limit_non_cm_user),
                                        Toast.LENGTH_LONG
                                    ).show();
                                break;
                            case 7086:
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.subscribe_catalog_failed),
                                        Toast.LENGTH_LONG
                                    ).show();
                                break;

                            // Every status not listed above shows the generic failure text, not
                            // the message mapped to the code.
                            default:
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.boutique_reserve_failed),
                                        Toast.LENGTH_SHORT
                                    ).show();
                                break;
                            }
                            controller.dismissLoadingDialog();
                            break;
                    }

                // 订购后刷新
                case 82:
                    {
                        // Dismissed before any branch, so even the delegation to handleResponse
                        // runs with the dialog already closed.
                        controller.dismissLoadingDialog();
                        switch (statusCode) {
                        // On success the controller's content is refreshed after the toast.
                        case 0:
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                            controller.refreshContent();
                            break;
                        // These three statuses share a toast text and also refresh the content, as
                        // status 0 does.
                        case 2017:
                        case 2022:
                        case 2023:
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.server_response_2023),
                                    Toast.LENGTH_SHORT).show();
                            controller.refreshContent();
                            break;
                        // Shows the consumption warning dialog; the message stays handled and no
                        // refresh is done.
                        case 2049:
                            ConsumeWarningDialog.show(
                                    context,
                                    context.getString(R.string.consume_warning_title),
                                    context.getString(R.string.server_response_2049));
                            controller.dismissLoadingDialog();
                            break;
                        case 2053:
                            // Unlike the other 2053 branch, the result is stored in ret and
                            // returned at the end rather than returned at once; the effect is the
                            // same.
                            ret = handleResponse(controller, msg.what, doc);
                            break;
                        // Every other status shows its mapped message in a short toast, with no
                        // refresh and no follow-up request.
                        default:
                            if (statusCode != 0) {
                                String toastMessage;
                                toastMessage = ErrorMessages.getMessage(String.valueOf(statusCode));
                                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        break;
                    }

                // 处理批量订阅章节
                case 95:
                    {
                        switch (statusCode) {
                        case 0:
                        case 2017:
                        case 2022:
                        case 2023:
                            // Status 0 gets the reservation-success text and the other three the
                            // server_response_2023 text; all four then call onSubscribeSuccess.
                            if (statusCode == 0) {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.boutique_reserve_success),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.server_response_2023),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // The controller handles the rest of a successful batch subscription
                            // itself; no follow-up request is sent from here.
                            controller.onSubscribeSuccess();
                            break;
                        // This batch-subscription reply is logged under the same 7001 code as the
                        // download branches.
                        case 2016:
                            final String errorCode = ModuleCodes.moduleCode03
                                    + (ModuleCodes.errorBase3 + 7001);
                            final String errorType = "Service";
                            final ErrorInfo errorInfo = new ErrorInfo(errorType,
                                    errorCode, null);
                            final String msgString = "DownloadContentController.Callback() entered: mContentID="
                                    + controller.contentId
                                    + ", MessageDef.BATCH_SUBSCRIBE_CHAPTER";
                            TrackLogger.getInstance().debug(HttpStorageUtils.getContext(),
                                    errorInfo, null, msgString);

                            controller.dismissLoadingDialog();
                            // A non-silent cloud request has its status marked failed and the
                            // message passed on. Every other request goes to handleResponse, with
                            // no offline check on this path.
                            if (!controller.haveOrdered && isHandlerInvoked) {
                                updateDownloadStatus(controller, downloadData, false);
                                return false;
                            }
                            return handleResponse(controller, msg.what, msg.obj);
                        // 出错Toast
                        default:
                            // Every other status shows its mapped message in a short toast and
                            // leaves ret true.
                            if (statusCode != 0) {
                                Toast.makeText(context, ErrorMessages.getMessage(String.valueOf(statusCode)), Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        break;
                    }

                // A request kind not listed above is not handled here, so the Handler's own
                // handleMessage gets the message.
                default:
                    ret = false;
                    break;
            }
        }

        // Reached by every branch that did not return early; it is true unless a branch above
        // changed it.
        return ret;

    }

}
