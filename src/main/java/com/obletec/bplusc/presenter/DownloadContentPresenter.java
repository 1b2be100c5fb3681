/*
 * Runs download requests of several kinds through one presenter, steered by the DownloadAction
 * given at construction. The action picks the request class name in getRequestNameByType and is
 * stamped onto the outgoing downloadContent request in prepareRequest. In onResult it decides the
 * message code and any side work: an acknowledge broadcast for some general-download codes, or,
 * for plugins, saving their state and, once finished, notifying and broadcasting an install or
 * unzip. parseArgs must find UNZIP_PATH in the send's bundle for the zip case, and onResult
 * finally attaches the cached response and posts the result bundle to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.ChapterParser;
import com.obletec.bplusc.presenter.DocDownloadResolver;
import com.obletec.bplusc.presenter.DownloadUrlInfo;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;

import java.util.HashMap;
import java.util.Map;

public class DownloadContentPresenter extends AbsPresenter {

    protected final String tag = "DownloadContentPresenter";

    public DownloadContentPresenter(Context context, Handler handler, DownloadAction downloadType) {
        super(context, handler);
        this.downloadType = downloadType;
    }

    /**
     * Set only in the constructor, so a different action needs a new presenter.
     */
    private DownloadAction downloadType;

    /**
     * Only applies to downloadContent requests; since sendRequest passes the clone here, the kept
     * request field does not get the action.
     */
    @Override
    protected void prepareRequest(NativeRequest request) {
        if (request instanceof downloadContent) {
            ((downloadContent) request).setDownloadType(downloadType);
        }
    }

    /**
     * Set by parseArgs from UNZIP_PATH at send time and passed on in the unzip broadcast for
     * finished zip plugins; null if the send had no such key.
     */
    private String unzipPath;

    /**
     * Synchronized so results for this presenter are handled one at a time. obj is the data bundle
     * from ResultCallBack and is read at once, so it must be non-null; it is also what the handler
     * finally receives through setData.
     */
    @Override
    public synchronized void onResult(String resultCode, Bundle obj) {
        String fileName = obj.getString("/data/data/com.beldetix.client/cache/images/");
        String downloadSize = obj.getString("downloadSize");
        byte[] bytes = obj.getByteArray("bytes");
        String isMapFlag = obj.getString("Flag");

        Message msg = Message.obtain();
        DownloadData downloadData = null;

        Map config;
        // Sets msg.what per action: DOWNLOAD_START and GENERALIZATION_HTTP give 20,
        // DOWNLOAD_IMAGE_HTTP gives 1, and the newspaper, part, fascicle, listen-book and plugin
        // actions, as well as actions without a case, leave 0.
        switch (downloadType) {
            case DOWNLOAD_START:
                msg.what = 20;
                break;
            case DOWNLOAD_IMAGE_HTTP:
                msg.what = 1;
                break;
            case GENERALIZATION_HTTP:
                downloadData = (DownloadData) obj
                        .getSerializable("downloadData");
                // For codes 2045, 2013, 3107 and 3115 an acknowledge broadcast is sent; the
                // transaction id from the cached response is used only when the result carries
                // downloadData, otherwise all three extras are the literal string "null".
                if ("2045".equals(resultCode) || "2013".equals(resultCode) || "3107".equals(resultCode) || "3115".equals(resultCode)) {
                    DocDownloadResolver resolver = new DocDownloadResolver(
                            loadCachedDoc());
                    DownloadUrlInfo urlInfo = resolver.resolve();

                    Intent intent = new Intent("DOWNLOADCONTENT_ACK_ACTION");
                    Bundle args = new Bundle();
                    if (downloadData == null) {
                        args.putString("transactionId", "null");
                        args.putString("contentId", "null");
                        args.putString("chapterId", "null");
                    }
                    else {
                        args.putString("transactionId", urlInfo.getTransactionId());
                        args.putString("contentId", downloadData.contentId);
                        args.putString("chapterId", downloadData.chapterId);
                    }
                    intent.putExtras(args);
                    context.sendBroadcast(intent);

                }
                msg.what = 20;
                break;
            case DOWNLOAD_START_NEWSPAPER:
            case DOWNLOAD_PART_CONTENT:
            case DOWNLOAD_START_FASCICLE:
            case DOWNLOAD_PART_LISTENBOOK:
                break;
            // A plugin delete returns here, so nothing is posted to the handler.
            case DOWNLOAD_PLUGIN_DELETE:
                return;
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
                AppLogger.error("rroe_8", "plugin download req type is " + downloadType.toString());
                // The request object comes back in the result bundle under "download"; its
                // DownloadData is cloned, so the saved config, the notification and
                // plugin_down_data all use the copy.
                NativeRequest request = (NativeRequest) obj.getSerializable("download");
                try {
                    downloadContent downloadRequest = (downloadContent) request;
                    downloadData = (DownloadData) downloadRequest.getDownloadData().clone();

                    // The config is saved under the plugin's contentId; a missing totalSize is
                    // stored as "0.0", and status and downloadSize as their string forms.
                    config = new HashMap();
                    config.put("plugin_name", downloadData.contentId);
                    config.put(
                            "totalSize",
                            (downloadData.totalSize != null ? downloadData.totalSize
                                    : "0.0"));
                    config.put("localPath", downloadData.localPath);
                    config.put("status", String.valueOf(downloadData.status));
                    config.put("url", downloadData.url);
                    config.put("downloadSize",
                            String.valueOf(downloadData.downloadSize));
                    HttpStorageUtils
                            .saveConfig(downloadData.contentId, config);

                    // Only a finished plugin triggers the notification and the install or unzip
                    // broadcast.
                    if (downloadData.status == DownloadState.DOWNLOAD_FINISH
                            .ordinal()) {
                        NotificationHelper
                                .showDownloadNotification(
                                        HttpStorageUtils.getContext(),
                                        downloadData,
                                        DownloadState.DOWNLOAD_FINISH
                                                .ordinal(),
                                        NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
                        String filePath = downloadData.filePath;

                        // The extension is the text after the last dot when that dot is neither
                        // first nor last: "plug.zip" has its dot at 4 of length 8 and gives "zip",
                        // while ".zip" and "plug." give "" and so trigger neither broadcast.
                        int lastDot = -1;
                        String extension = "";
                        if (filePath != null) {
                            lastDot = filePath.lastIndexOf(".");
                            if (lastDot > 0
                                    && lastDot < filePath.length() - 1) {
                                extension = filePath
                                        .substring(lastDot + 1);
                            }
                        }

                        if ("apk".equals(extension)) {
                            Intent pluginInstallIntent = new Intent(
                                    "PLUGIN_INSTALL_ACTIONcom.beldetix.client");
                            pluginInstallIntent.putExtra("APK_PATH",
                                    filePath);
                            context.sendBroadcast(
                                    pluginInstallIntent);
                        }
                        // The unzip broadcast also carries unzipPath from parseArgs and the
                        // plugin's contentId.
                        if ("zip".equals(extension)) {
                            Intent pluginUnzipIntent = new Intent(
                                    "PLUGIN_UNZIP_ACTIONcom.beldetix.client");
                            pluginUnzipIntent.putExtra("ZIP_PATH",
                                    filePath);
                            pluginUnzipIntent.putExtra("UNZIP_PATH",
                                    unzipPath);
                            pluginUnzipIntent.putExtra("PLUGIN_ID_TAG",
                                    downloadData.contentId);
                            context.sendBroadcast(
                                    pluginUnzipIntent);
                        }
                    }
                    // Stored back into the result bundle so the handler gets the cloned data; if
                    // cloning fails, the stack trace is printed and this key stays absent.
                    obj.putSerializable("plugin_down_data", downloadData);
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

        }

        if (bytes != null) {
            String imageStr = new String(bytes);

        }

        // Code 2016 makes the chapter list parsed from the cache file the message obj; any other
        // code puts the parsed cached response into the data bundle under "doc" instead.
        if ("2016".equals(resultCode)) {

            msg.obj = ChapterParser.parse(getCacheFilePath());

        }
        else {
            obj.putSerializable("doc", loadCachedDoc());
        }

        // 2013 also shows a short toast with the message text for that code.
        if ("2013".equals(resultCode)) {
            Toast.makeText(context, ErrorMessages.getMessage(resultCode),
                    Toast.LENGTH_SHORT).show();
        }


        // arg2 holds the numeric result code, or -1 when it is null; a non-numeric code throws
        // here before anything is posted.
        msg.arg2 = Integer.valueOf(resultCode == null ? "-1" : resultCode);
        msg.setData(obj);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void parseArgs(Bundle args) {
        if (args != null) {
            unzipPath = args.getString("UNZIP_PATH");
        }
        super.parseArgs(args);
    }

    @Override
    protected String getRequestName() {
        return getRequestNameByType();
    }

    /**
     * Maps the action to the request class name; an action without a case yields "", and
     * sendRequest then sends nothing and returns the previous id.
     */
    public String getRequestNameByType() {
        String name = "";
        switch (downloadType) {
            case DOWNLOAD_START:
            case GENERALIZATION_HTTP:
            case DOWNLOAD_START_NEWSPAPER:
            case DOWNLOAD_START_FASCICLE:
                name = "downloadContent";
                break;
            case DOWNLOAD_IMAGE_HTTP:
                name = "ImageDownloadContent";
                break;
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_ALL_PAUSE:
                name = "PauseDownloadContent";
                break;
            case DOWNLOAD_UPDATE:
                name = "UpdateDownloadContent";
                break;
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_DELETE:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
                name = "PlugInDownloadContent";
                break;
            case DOWNLOAD_DELETE:
                name = "DeleteDownloadContent";
                break;
            case DOWNLOAD_PART_CONTENT:
            case DOWNLOAD_PART_LISTENBOOK:
                name = "PartDownloadContent";
                break;
            default:
                break;
        }
        return name;
    }

}
