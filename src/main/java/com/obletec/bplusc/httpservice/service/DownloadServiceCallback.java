/*
 * Applies each progress or state report from the download queue. The reported task becomes the
 * service's shared downloadTask, its fields are mirrored, and the action decides what is stored,
 * deleted or notified. Most reports then go out as a status broadcast and through
 * reportDownloadStatus. Plug-in downloads also answer the requester's ICallBack, kept in the
 * service's static callbacks map. Message 999999 broadcasts a pause-all instead, and both delete
 * actions stop after removing files, with no broadcast.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beldetix.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

/**
 * 下载处理回调
 */
class DownloadServiceCallback implements Handler.Callback {

    final DownloadContentService service;

    DownloadServiceCallback(DownloadContentService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = new Bundle();
        downloadContent downloadReq;

        switch (msg.what) {
            // 全部暂停
            case 999999:
                // No request travels with this code, so the method returns before downloadReq or
                // downloadTask is read.
                bundle.putInt("pauseAll", msg.what);
                service.sendStatusBroadcast(bundle, DownloadAction.DOWNLOAD_ALL_PAUSE);
                return false;
            default:
                if (msg.getData() == null) return false;
                downloadReq = (downloadContent) msg.getData().getSerializable("download");
                if (downloadReq == null) return false;

                // downloadTask is a service field, so each report replaces the previous task there
                // before anything below reads it.
                service.downloadTask = downloadReq.getDownloadData();
                if (service.downloadTask == null) return false;
                service.downloadTask.isShown = true;
                break;
        }

        // The queue reports the state and sizes under its own names; the service, its broadcast
        // (the shelf reads downloadState and downloadProgress, the download manager state and
        // progress) and the download table read them under these.
        DownloadData task = service.downloadTask;
        task.downloadStatus = task.state = task.downloadState = task.status;
        task.downloadSize = task.downloadedSize;
        task.size = StringUtils.toLong(task.totalSize);
        // Progress is recomputed from bytes when a total is known: 512 of 2048 bytes gives 25.
        // With a total of 0 or less, the reported progress is kept. The multiplication is done in
        // long so that large files do not overflow int.
        task.downloadProgress = task.progress = task.size > 0 ? (int) (task.downloadSize * 100L / task.size) : task.progress;

        DownloadAction action = downloadReq.getRequestMsgType();
        // downloadStatus must be a valid DownloadState ordinal, because it indexes values()
        // directly.
        DownloadState dataStatus = DownloadState.values()[service.downloadTask.downloadStatus];

        // 更新数据库中的下载状态
        switch (action) {
            case DOWNLOAD_START:
            case DOWNLOAD_PLUGIN:
                service.downloadTask.isShown = true;
                bundle.putSerializable("downloadData", service.downloadTask);
                break;
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_PLUGIN_PAUSE:
                AppLogger.error("trace_11", "at ServiceCallback data total is " + service.downloadTask.total);
                // Only a task with fascicles writes to the fascicle table; its id is first copied
                // from the row found by contentId and chapterId so that the update hits that row.
                if (service.downloadTask.fascicleList != null && service.downloadTask.fascicleList.size() > 0) {
                    DownloadData data = service.dbHelper.getDownloadData(service.downloadTask.contentId, service.downloadTask.chapterId);
                    if (data != null) {
                        service.downloadTask.id = data.id;
                        AppLogger.error("trace_3", "update download fascicle ID");
                    }
                    service.downloadTask.isShown = true;
                    service.dbHelper.updateFascicleData(service.downloadTask);
                }
                service.showDownloadNotification(service.downloadTask);
                bundle.putSerializable("downloadData", service.downloadTask);

                break;
            case DOWNLOAD_DELETE:
                // 更新数据库，删除本地Chapter文件
                service.dbHelper.deleteDownloadData(service.downloadTask.contentId, null, service.downloadTask.id);
                HttpStorageUtils.deleteLocalFile(service.downloadTask.localPath);
                AppLogger.error("trace_6", "downloadService delete local db and file, localPath is " + service.downloadTask.localPath);
                AppLogger.error("trace_6", "downloadService delete local db and file, data id is " + service.downloadTask.id);
                return true;
            case DOWNLOAD_ALL_PAUSE:
                if (action != DownloadAction.DOWNLOAD_UPDATE) {
                    // A task without extraInfo ends the report here, with nothing stored or sent.
                    if (service.downloadTask.extraInfo == null) {
                        return false;
                    }
                    if (service.downloadTask.fascicleList != null && service.downloadTask.fascicleList.size() > 0) {
                        DownloadData data = service.dbHelper.getDownloadData(service.downloadTask.contentId, service.downloadTask.chapterId);
                        if (data != null) {
                            service.downloadTask.id = data.id;
                            AppLogger.error("trace_3", "update download fascicle ID");
                        }
                        service.downloadTask.isShown = true;
                        service.dbHelper.updateFascicleData(service.downloadTask);
                    }
                    service.showDownloadNotification(service.downloadTask);
                    bundle.putSerializable("downloadData", service.downloadTask);
                }
                break;
            case DOWNLOAD_UPDATE:
                bundle.putSerializable("downloadData", service.downloadTask);
                break;
            case DOWNLOAD_START_FASCICLE:
                bundle.putSerializable("downloadData", service.downloadTask);
                break;
            case DOWNLOAD_PLUGIN_DELETE:
                // 删除本地文件
                HttpStorageUtils.deleteLocalFile(service.downloadTask.localPath);
                return true;
        }

        // Update and plug-in reports are not persisted here. Fascicle starts update the fascicle
        // table and every other action updates the download table, each after taking the stored
        // row's id.
        if (action != DownloadAction.DOWNLOAD_UPDATE) {
            if (action != DownloadAction.DOWNLOAD_PLUGIN && action != DownloadAction.DOWNLOAD_PLUGIN_PAUSE) {
                if (action == DownloadAction.DOWNLOAD_START_FASCICLE) {
                    DownloadData dataDb = service.dbHelper.getDownloadData(service.downloadTask.contentId, service.downloadTask.chapterId);
                    if (dataDb != null) {
                        service.downloadTask.id = dataDb.id;
                        AppLogger.error("trace_3", "update download fascicle ID");
                    }
                    service.downloadTask.isShown = true;
                    service.dbHelper.updateFascicleData(service.downloadTask);
                } else {
                    DownloadData data = service.dbHelper.getDownloadData(service.downloadTask.contentId, service.downloadTask.chapterId);
                    if (data != null) {
                        service.downloadTask.id = data.id;
                    }
                    service.downloadTask.isShown = true;
                    service.dbHelper.updateDownloadData(service.downloadTask);
                }
            }

            // 下载完成时更新UI通知
            if (dataStatus == DownloadState.DOWNLOAD_FINISH) {
                AppLogger.error("trace_3", "download finish notify UI");
                service.showDownloadNotification(service.downloadTask);

                // A finished item of content type "5" also calls syncCurrentContent.
                if ("5".equalsIgnoreCase(service.downloadTask.contentType)) {
                    AppLogger.debug("DownloadContentService", "is listeningbook");
                    service.syncCurrentContent();
                }

            }
        } else if (dataStatus == DownloadState.DOWNLOAD_FINISH) {
            // A finished update removes the _update.cfg file under the Reader_beldetix books
            // folder on external storage.
            HttpStorageUtils.deleteLocalFile(StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/_update.cfg");
        }

        // This is reported with the action as it stands before the newspaper rewrite below.
        service.reportDownloadStatus(action, dataStatus);

        // 类型为"7"的内容按报纸下载类型通知
        if ("7".equals(service.downloadTask.contentType)) {
            // Because action is replaced, a type "7" item is broadcast as a newspaper download and
            // never matches the plug-in check below.
            action = DownloadAction.DOWNLOAD_START_NEWSPAPER;
        }

        AppLogger.error("trace_8", "download status is " + service.downloadTask.downloadStatus + " download chapterName is " + service.downloadTask.chapterName);
        service.sendStatusBroadcast(bundle, action);
        ICallBack asker = DownloadContentService.callbacks.get(downloadReq.getReqId());
        if (asker != null && (action == DownloadAction.DOWNLOAD_PLUGIN || action == DownloadAction.DOWNLOAD_PLUGIN_PAUSE)) {
            // The queue goes on changing its task: the asker hears the state as it is now, and a
            // finished download once (a start reported late may read finished already).
            Bundle result = new Bundle();
            try {
                downloadContent now = (downloadContent) downloadReq.clone();
                now.setDownloadData((DownloadData) downloadReq.getDownloadData().clone());
                result.putSerializable("download", now);
                if (now.getDownloadData().status == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                    DownloadContentService.callbacks.remove(downloadReq.getReqId());
                }
            } catch (CloneNotSupportedException e) {
                // If cloning fails, the live request is sent instead and the callback entry is
                // kept.
                result.putSerializable("download", downloadReq);
            }
            // The asker always receives result code "0"; the state travels in the bundle.
            asker.onResult("0", null, result);
        }
        // Returning true keeps the Handler's own handleMessage from running for this message.
        return true;
    }
}
