/*
 * Reacts to four broadcasts for the download service. The offline-download broadcast restarts or
 * pauses stored downloads, depending on Wi-Fi and the reader's offline settings, through
 * DownloadContentPresenter on the service's worker handler. The three acknowledgement broadcasts
 * each report a result through reportDownloadResult, using the same fixed arguments plus the ids
 * from the intent. The checks are separate ifs, but the action strings differ, so one intent
 * matches at most one of them.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.OfflineDownloadAlert;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

import java.util.List;

class OfflineDownloadReceiver extends BroadcastReceiver {

    final DownloadContentService service;

    OfflineDownloadReceiver(DownloadContentService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("OFFLINE_DOWNLOAD_BROADCASTcom.beldetix.client".equals(action)) {
            // 获取下载任务list
            List<DownloadData> lstDownloadData = service.dbHelper.queryDownloads("type <> '3'", null, null, false);

            // When there are no stored downloads outside type 3, nothing is started, paused or
            // prompted.
            if (lstDownloadData == null || lstDownloadData.size() <= 0) {
                return;
            }

            // 获取当前网络，判断是否为WIFI
            ConnectivityManager connManagerWifiCheck = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo can return null when no network is active; the check below
            // counts that as not Wi-Fi and pauses everything.
            NetworkInfo workingNetworkInfo = connManagerWifiCheck.getActiveNetworkInfo();

            // 当前网络是wifi
            if (workingNetworkInfo != null && workingNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // 读取离线下载设置
                ReaderPreferences.load(context);
                // The settings are reloaded from the context just before they are read.
                if (ReaderPreferences.isOfflineDownloadSetting()) {
                    if (ReaderPreferences.isOfflineDownloadRemind()) {
                        AppLogger.error("trace_3", "into offline receive");

                        DownloadContentPresenter downloadContentPresenter =
                                new DownloadContentPresenter(service, service.workerHandler, DownloadAction.DOWNLOAD_START);

                        // 取出已有的下载任务，重新启动未在下载且未完成的任务
                        List<DownloadData> allPauseDownloadData = service.dbHelper.queryDownloadList("type<> 3", null, null);
                        // Only tasks flagged as shown are considered. Among them, tasks already
                        // starting or finished are skipped, and each other task is sent again as a
                        // DOWNLOAD_START through the shared presenter.
                        for (DownloadData item : allPauseDownloadData) {
                            if (item.isShown) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("downloadData", item);
                                if ((item.downloadStatus == DownloadState.DOWNLOAD_STARTING.ordinal()) ||
                                        (item.downloadStatus == DownloadState.DOWNLOAD_FINISH.ordinal())){
                                    continue;
                                }
                                else {
                                    // 重新下载
                                    downloadContentPresenter.sendWithArgs(bundle);
                                }
                            }
                        }
                    } // 每次提醒
                    else {
                        // Without the remind flag nothing restarts here; an alert activity opens
                        // instead. FLAG_ACTIVITY_NEW_TASK is required because the activity is
                        // started from a service, not from an activity.
                        Intent i = new Intent(context, OfflineDownloadAlert.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(i);
                    }
                }
                else {
                    // 离线下载开关关闭，暂停所有下载任务
                    new DownloadContentPresenter(service, service.workerHandler, DownloadAction.DOWNLOAD_ALL_PAUSE).sendWithArgs(null);
                }
            } // end if (workingNetworkInfo != null &&
            // workingNetworkInfo.getType() ==
            // ConnectivityManager.TYPE_WIFI)
            else {
                // 不是wifi网络，暂停所有下载任务
                new DownloadContentPresenter(service, service.workerHandler, DownloadAction.DOWNLOAD_ALL_PAUSE).sendWithArgs(null);
            }

        }

        // 接收ack结果上报广播
        if ("DOWNLOADCONTENT_ACK_ACTION".equals(action)) {
            Bundle bundle = intent.getExtras();
            // The result arguments are fixed; only the ids come from the extras, and content
            // results pass no fascicleId.
            service.reportDownloadResult("1",
                    "99",
                    0L,
                    "1",
                    0L,
                    bundle.getString("transactionId"),
                    bundle.getString("contentId"),
                    bundle.getString("chapterId"),
                    null);
        }

        // 上报分册下载结果
        if ("DOWNLOADFASCICLE_ACK_ACTION".equals(action)) {
            Bundle bundle = intent.getExtras();
            // This is the same report as the content acknowledgement, with the fascicleId from the
            // extras added.
            service.reportDownloadResult("1",
                    "99",
                    0L,
                    "1",
                    0L,
                    bundle.getString("transactionId"),
                    bundle.getString("contentId"),
                    bundle.getString("chapterId"),
                    bundle.getString("fascicleId"));
        }


        if ("DOWNLOADCHAPTER_ACK_ACTION".equals(action)) {
            // Chapter acknowledgements are reported exactly like content ones, with the chapter id
            // taken from the extras.
            Bundle bundle = intent.getExtras();
            service.reportDownloadResult("1",
                    "99",
                    0L,
                    "1",
                    0L,
                    bundle.getString("transactionId"),
                    bundle.getString("contentId"),
                    bundle.getString("chapterId"),
                    null);
        }
    }
}
