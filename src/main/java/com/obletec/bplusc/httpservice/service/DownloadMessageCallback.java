/*
 * Turns a download request into a stored task and hands it to the HTTP download queue. The message
 * carries a downloadContent under "download_req". For most actions the stored row is looked up
 * first, and a finished row whose file still exists is announced at once without queueing.
 * Otherwise the action decides what is written (a new row, a merged fascicle list, or nothing),
 * the notification is refreshed, and the request goes to HttpDownloadQueue2 with the service's
 * worker handler.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpDownloadQueue2;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 下载消息回调
 */
class DownloadMessageCallback implements Handler.Callback {

    final DownloadContentService service;

    DownloadMessageCallback(DownloadContentService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false here and at every other exit lets the Handler's own handleMessage run as
        // well, as Handler.Callback defines.
        if (msg == null || msg.getData() == null) {
            return false;
        }

        Serializable serializable = msg.getData().getSerializable("download_req");
        // A missing or foreign payload is dropped without touching the database or the queue.
        if (serializable == null || !(serializable instanceof downloadContent)) {
            return false;
        }

        downloadContent downloadReq = (downloadContent) serializable;
        DownloadData requestDownloadData = downloadReq.getDownloadData();
        // data stays null for update, pause-all and fascicle starts because their lookup is
        // skipped; for DOWNLOAD_START the lookup always runs, so null below means no stored row.
        DownloadData data = null;

        // 启动下载逻辑，如果数据库中已经存在，且下载完成，那么直接使用
        if (downloadReq.getRequestMsgType() != DownloadAction.DOWNLOAD_UPDATE &&
                downloadReq.getRequestMsgType() != DownloadAction.DOWNLOAD_ALL_PAUSE &&
                downloadReq.getRequestMsgType() != DownloadAction.DOWNLOAD_START_FASCICLE) {
            data = service.dbHelper.getDownloadData(requestDownloadData.contentId, requestDownloadData.chapterId);
            if (data != null) {
                String localPath = data.localPath;
                if (localPath != null) {
                    File file = new File(localPath);
                    // Both checks are needed: if the file was removed, a finished status is not
                    // enough, and the request falls through and is downloaded again.
                    if (file.exists() && data.downloadStatus == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                        Bundle downloadedBundle = new Bundle();
                        data.isShown = true;

                        downloadedBundle.putSerializable("downloadData", data);
                        service.sendStatusBroadcast(downloadedBundle, DownloadAction.DOWNLOAD_START);
                        return false;
                    }
                }
            }
        }

        switch (downloadReq.getRequestMsgType()) {
            case DOWNLOAD_START:
                requestDownloadData.downloadStatus = DownloadState.DOWNLOAD_STARTING.ordinal();
                if (data == null) {  // 数据库中不存在，先进行持久化存储然后启动下载
                    requestDownloadData.isShown = true;
                    // The generated row id is narrowed to int and kept on the request so that
                    // later reports address this row; the broadcast carries db_type 1 only on this
                    // insert path.
                    requestDownloadData.id = (int) service.dbHelper.insertDownloadData(requestDownloadData);
                    Bundle bundle = new Bundle();
                    bundle.putInt("db_type", 1);
                    bundle.putSerializable("downloadData", requestDownloadData);
                    AppLogger.error("trace_8", "insert DB and start downloadContent ! download status is "
                            + requestDownloadData.downloadStatus + " chapterName is " + requestDownloadData.chapterName);

                    service.sendStatusBroadcast(bundle, DownloadAction.DOWNLOAD_START);
                } // end evaluating if db related to the mDownloadData exists
                else {
                    // An existing row is written only when it was hidden; its id is reused so that
                    // the queue's reports update that row instead of adding one.
                    if (!data.isShown) {
                        data.isShown = true;
                        service.dbHelper.updateDownloadData(data);
                    }

                    requestDownloadData.id = data.id;
                }

                // The insert and the broadcast above stored the STARTING status; the copy that is
                // queued goes out with status 0.
                requestDownloadData.downloadStatus = 0;
                downloadReq.setDownloadData(requestDownloadData);
                service.showDownloadNotification(requestDownloadData);
                break;
            case DOWNLOAD_START_FASCICLE:
                // A hidden request first calls resetContent for its contentId, before the stored
                // row is read back.
                if (requestDownloadData.isShown == false) {
                    service.dbHelper.resetContent(requestDownloadData.contentId);
                }
                DownloadData dbDownloadData = service.dbHelper.getByContentId(requestDownloadData.contentId);
                if (dbDownloadData != null) {
                    List<FascicleData> listFascicleRequestData = requestDownloadData.fascicleList;
                    List<FascicleData> listFascicleDbData = dbDownloadData.fascicleList;

                    // Merges by fascicleId: each requested fascicle missing from the stored list
                    // is inserted and appended. For example, request [a, b] against stored [a]
                    // inserts only b and leaves [a, b]; fascicles already stored keep their stored
                    // state.
                    for (FascicleData itemRequestFascicleData : listFascicleRequestData) {
                        String reqFascicleId = itemRequestFascicleData.fascicleId;
                        boolean isExist = false;

                        for (FascicleData itemDbFascicleData : listFascicleDbData) {
                            if (itemDbFascicleData.fascicleId.equals(reqFascicleId)) {
                                isExist = true;
                            }
                        }
                        if (isExist == false) {
                            itemRequestFascicleData.contentId = requestDownloadData.contentId;
                            service.dbHelper.insertFascicle(itemRequestFascicleData);
                            listFascicleDbData.add(itemRequestFascicleData);
                        }
                    }

                    // Both list fields point at the merged list and the request's total wins; the
                    // stored row, not the request, is what gets queued.
                    dbDownloadData.fascicles = dbDownloadData.fascicleList = listFascicleDbData;
                    dbDownloadData.total = requestDownloadData.total;
                    downloadReq.setDownloadData(dbDownloadData);
                }
                else {
                    // With no stored row, the task's URL is taken from its first fascicle and a
                    // new fascicle task row is inserted.
                    requestDownloadData.downloadUrl = service.getFirstFascicleUrl(requestDownloadData);
                    requestDownloadData.isShown = true;
                    requestDownloadData.id = (int) service.dbHelper.insertFascicleTask(requestDownloadData);
                    downloadReq.setDownloadData(requestDownloadData);
                }
                requestDownloadData.downloadStatus = DownloadState.DOWNLOAD_STARTING.ordinal();
                service.showDownloadNotification(requestDownloadData);
                break;
            case DOWNLOAD_PAUSE:
                requestDownloadData.downloadStatus = DownloadState.DOWNLOAD_PAUSE.ordinal();
                service.showDownloadNotification(requestDownloadData);
                break;
            case DOWNLOAD_UPDATE:
                requestDownloadData.downloadStatus = 0;
                // Every update request gets the same fixed id, the negated hash of the string
                // "update", rather than a database row id.
                requestDownloadData.id = -("update".hashCode());
                downloadReq.setDownloadData(requestDownloadData);
                break;
        }

        // Every request not answered from a finished row reaches the queue, including pauses and
        // any action without a case above.
        HttpDownloadQueue2.getInstance().downloadHttpContent(downloadReq, service.workerHandler);
        return false;
    }
}
