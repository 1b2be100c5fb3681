/*
 * Hosts a Vmag magazine view and feeds it page bytes, either from a remote server through
 * ContentManager or, when opened offline, from the local file at the content path. Vmag asks for
 * byte ranges through pageData, which is answered through dataHandler, or through the blocking
 * pagedata2, which is answered through receivedData. Each range becomes an "offset-end" key queued
 * in waitingRequests and described in requestMap. A background thread started by open runs run(),
 * taking one key at a time into currentRequest, while awaitWork and signalWork park and wake it.
 * Replies come back through dataReceived or, offline, directly from requestPage, and deliverData
 * removes the key and wakes the thread for the next one; open must run first because it creates
 * the handlers, the ContentManager and the Vmag.
 */
package com.obletec.bplusc.reader.mag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.drm.ByteEncoder;
import com.obletec.bplusc.drm.DrmCipher;
import com.obletec.bplusc.drm.GlobalAuth;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.presenter.AdapterTerminalMediaCapacityPresenter;
import com.obletec.bplusc.presenter.model.VideoRate;
import com.obletec.bplusc.reader.ContentManager;
import com.obletec.bplusc.reader.ContentRequest;
import com.obletec.bplusc.reader.ParsingListener;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.app.LoadingDialog;
import com.huawei.ireader.utils.DataObserver;
import com.vivame.mag.Vmag;
import com.vivame.mag.Vmag1;
import com.beldetix.client.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MagazinePlayerView extends LinearLayout implements ParsingListener, DataObserver, Runnable {
    Context context;
    String logTag = "MagazineReader";
    Vmag vmag = null;
    public String contentPath;
    /** The content last opened, kept when contentPath is cleared. */
    public String contentId;

    /**
     * Last code passed to vmagParseMessage.
     */
    public int vmagState = 0;
    /**
     * Set once isJump reports a successful jump; within this class it is only ever set to true.
     */
    public boolean pageJumped = false;
    /**
     * Chosen in open; when false, requestPage reads pages from localPath instead of asking the
     * server.
     */
    private boolean online;
    private ContentManager contentManager = null;

    /**
     * FIFO queue of "offset-end" keys, e.g. offset 1024 and size 512 give "1024-1536"; pagedata2
     * polls it to learn when its range has been answered or dropped.
     */
    Vector waitingRequests = new Vector();
    /**
     * Maps each queued key to the PageRequest holding its state, page type, offset and size.
     */
    Hashtable requestMap = new Hashtable();
    /**
     * Key the worker thread is fetching now; dataReceived accepts only a reply whose key matches
     * it, and null lets the thread take the next key.
     */
    String currentRequest = null;
    public String localPath = null;
    public File cacheFile;
    public String localFilePath = null;
    /**
     * Gate shared by awaitWork and signalWork: false means a wake-up is pending.
     */
    private boolean waiting;
    private Thread fetchThread = null;
    /**
     * Milliseconds the worker waits for one remote reply before sending message 3.
     */
    private static int maxWaitMillis = 24000;
    private int waitedMillis = 0;
    /**
     * Consecutive failed requestPage calls; reset on success or after the fourth failure.
     */
    private int retryCount;
    /**
     * Page type and state kept for a whole-part fetch started by pageData with offset -1 or by
     * isContentOrdered, until loadLocalFile posts its data.
     */
    private int pendingPageType = 0;
    private int pendingState = 99;

    /**
     * Checked at the top of each pass of run; true makes the worker thread leave the loop.
     */
    public boolean fetchStopped;

    UiHandler messageHandler;
    private FetchHandler dataHandler;

    /**
     * Holds the reply for a blocking pagedata2 call; deliverData stores bytes here instead of
     * posting them when the request state is Integer.MIN_VALUE.
     */
    private byte[] receivedData;
    /**
     * Set when a whole-part fetch has been asked of MagazineReader; loadLocalFile ignores files
     * unless it is set, and clears it.
     */
    private boolean needFetch = false;

    protected LoadingDialog loadingDialog = null;

    public String videoParams = null;
    String savedTitle = null;
    String savedSubtitle = null;
    boolean subtitleRestored = false;
    /**
     * Decompressed video rate JSON from the last playVideo call.
     */
    String videoRateJson = null;

    public MagazinePlayerView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Hands a finished page on and frees the worker. Normal requests are posted to dataHandler as
     * a bundle with data, state and pageType; a blocking pagedata2 request (state
     * Integer.MIN_VALUE), or empty data, is left in receivedData instead. The key is removed from
     * waitingRequests only after receivedData is set, because pagedata2 returns as soon as the key
     * is gone and would otherwise read the old value; then currentRequest is cleared and
     * signalWork lets run take the next key.
     */
    private void deliverData(PageRequest req, byte[] vmagReceiveData) {
        if (req.state != Integer.MIN_VALUE && vmagReceiveData != null && vmagReceiveData.length > 0) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", vmagReceiveData);
            bundle.putInt("state", req.state);
            bundle.putInt("pageType", req.pageType);
            msg.setData(bundle);
            dataHandler.sendMessage(msg);
        } else {
            receivedData = vmagReceiveData;
        }

        requestMap.remove(currentRequest);
        waitingRequests.remove(currentRequest);
        currentRequest = null;
        waitedMillis = 0;
        signalWork();
    }

    /**
     * True once the "offset-end" key for this range is absent from waitingRequests; state and
     * pageType play no part in the result.
     */
    private synchronized boolean isNotQueued(int state, int pageType, int offset, int size) {
        StringBuffer sb = new StringBuffer();
        sb.append(offset).append("-").append(offset + size);
        if (waitingRequests.contains(sb.toString())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads length bytes starting at offset from the local content file. Any exception, including
     * a file too short for readFully, gives null and sends message 5 to the UI handler; both
     * streams are closed afterwards either way.
     */
    private byte[] readLocalBytes(int offset, int length) {
        FileInputStream fin = null;
        DataInputStream din = null;
        byte[] b = null;
        try {
            fin = new FileInputStream(localPath);
            din = new DataInputStream(fin);
            if (offset > 0 && din.skip(offset) != offset) {

            }
            b = new byte[length];
            din.readFully(b);
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
            messageHandler.sendEmptyMessage(5);
        }

        if (fin != null) {
            try {
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (din != null) {
            try {
                din.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Starts fetching the page for one queued key and returns STATE_SUCCESS or STATE_FAILED to
     * run. Online, the request goes to ContentManager only if the network is connected and the
     * network-switch check passes, and the reply arrives later in dataReceived; a failed switch
     * check dismisses stale session dialogs and broadcasts the reader intent only when none was
     * found. Offline, the bytes are read from localPath and passed to deliverData at once, so
     * success there means the page is already delivered. Any failure leaves the key queued for run
     * to retry.
     */
    private int requestPage(final String req) {
        int result = ContentManager.STATE_FAILED;
        if (online) {
            NetworkManager manager = NetworkManager.getInstance(context);
            if (manager.isConnected()) {
                if (PhoneStateManager.getInstance(context).checkNetworkSwitch()) {
                    PageRequest page = (PageRequest)requestMap.get(req);
                    if (page != null) {
                        ContentRequest contentRequest = new ContentRequest(contentPath, 0, page.offset, page.size);
                        AppLogger.info(logTag, "MagzinePlayerView.requestingData(req=" + req + "), " + "request data from remote server using contentManager.getContent()");
                        result = contentManager.requestContent(this, contentRequest, "3");
                    }
                } else {
                    final boolean isDialogExist = SessionErrorDialog.dismissStaleDialogs(context);
                    if (!isDialogExist) {
                        context.sendBroadcast(new Intent("com.beldetix.client.MagazineReader"));
                    }
                }

            }
        } else {
            AppLogger.info(logTag, "MagzinePlayerView.offline_requestingData(req=" + req + "), fetch data from local");
            final PageRequest page = (PageRequest)requestMap.get(req);
            if (page != null) {
                byte[] vmagReceiveData = readLocalBytes(page.offset, page.size);
                if (vmagReceiveData != null && vmagReceiveData.length > 0) {
                    deliverData(page, vmagReceiveData);
                    result = ContentManager.STATE_SUCCESS;
                }
            }
        }
        return result;
    }

    /**
     * Turns the video rate JSON into two lists and hands them to
     * AdapterTerminalMediaCapacityPresenter, which replies through dialogHandler. The first pass
     * copies seven string fields of every entry in "videoRates"; the second adds an entry to
     * defaultRates only for defaultType "h", "m" or "l", stored as "3", "2" or "1" with its
     * demandUrl. A JSONException stops parsing, and whatever was collected so far is still sent. A
     * null input only hides the loading dialog.
     */
    final void parseVideoRates(String json) {
        ArrayList<VideoRate> adapterRates = new ArrayList<VideoRate>();
        ArrayList<VideoRate> defaultRates = new ArrayList<VideoRate>();
        if (json == null) {
            hideLoading();
        } else {
            try {
                JSONTokener jsonParser = new JSONTokener(json);
                if (jsonParser != null) {
                    JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
                    JSONArray demandBeanArray = jsonObject.getJSONArray("videoRates");

                    for (int i = 0; i < demandBeanArray.length(); i++) {
                        VideoRate rate = new VideoRate();

                        rate.setVideoRate((String)demandBeanArray.getJSONObject(i).get("videoRate"));
                        rate.setVideoCodeMode((String)demandBeanArray.getJSONObject(i).get("videoCodeMode"));
                        rate.setAudioCodeMode((String)demandBeanArray.getJSONObject(i).get("audioCodeMode"));
                        rate.setVideoImageResolution((String)demandBeanArray.getJSONObject(i).get("videoImageResolution"));
                        rate.setVideoFrameRate((String)demandBeanArray.getJSONObject(i).get("videoFrameRate"));
                        rate.setMediaContainFormat((String)demandBeanArray.getJSONObject(i).get("mediaContainFormat"));
                        rate.setDemandUrl((String)demandBeanArray.getJSONObject(i).get("demandUrl"));

                        adapterRates.add(rate);
                    }

                    for (int index = 0; index < demandBeanArray.length(); index++) {
                        VideoRate rate = new VideoRate();
                        if ("h".equals(demandBeanArray.getJSONObject(index).get("defaultType"))) {
                            rate.setDefaultType("3");
                            rate.setDefaultDemandUrl((String)demandBeanArray.getJSONObject(index).get(
                                "demandUrl"));
                            defaultRates.add(rate);
                        } else if ("m".equals(demandBeanArray.getJSONObject(index).get("defaultType"))) {
                            rate.setDefaultType("2");
                            rate.setDefaultDemandUrl((String)demandBeanArray.getJSONObject(index).get(
                                "demandUrl"));
                            defaultRates.add(rate);
                        } else if ("l".equals(demandBeanArray.getJSONObject(index).get("defaultType"))) {
                            rate.setDefaultType("1");
                            rate.setDefaultDemandUrl((String)demandBeanArray.getJSONObject(index).get(
                                "demandUrl"));
                            defaultRates.add(rate);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AdapterTerminalMediaCapacityPresenter presenter = new AdapterTerminalMediaCapacityPresenter(context, this.dialogHandler);
            Bundle b = new Bundle();
            b.putSerializable("adapterTerminalMediaCapacity", adapterRates);
            b.putSerializable("defaultRate", defaultRates);
            presenter.sendWithArgs(b);
        }
    }

    /**
     * Decodes the string with ByteEncoder, gunzips it in 1024-byte chunks and returns the text in
     * the platform default charset. Returns null for null input or on an IOException while
     * reading; all three streams are closed in finally.
     */
    final String decompress(String compressed) {
        String ret = null;
        if (compressed != null) {
            GZIPInputStream ungzip = null;
            ByteArrayInputStream byteArrInput = null;
            ByteArrayOutputStream byteArrOutput = new ByteArrayOutputStream();
            try {

                byte[] output = ByteEncoder.decode(compressed);
                byteArrInput = new ByteArrayInputStream(output);
                ungzip = new GZIPInputStream(byteArrInput);

                byte[] buffer = new byte[1024];
                int n;
                while ((n = ungzip.read(buffer)) != -1) {
                    byteArrOutput.write(buffer, 0, n);
                }
                ret = byteArrOutput.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ungzip != null) {
                        ungzip.close();
                    }
                    if (byteArrInput != null) {
                        byteArrInput.close();
                    }
                    if (byteArrOutput != null) {
                        byteArrOutput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Parks the worker until signalWork has cleared the gate, then re-arms it. Because the flag
     * persists, a signal sent while the thread was busy is not lost and the next call returns at
     * once; since waiting starts false, the first call also returns immediately.
     */
    private synchronized void awaitWork() {
        while (waiting) {
            try {
                this.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        waiting = true;
    }

    /**
     * Clears the gate and wakes every thread waiting on this view's monitor; called whenever new
     * work, a reply, a new content path or a stop request appears.
     */
    private synchronized void signalWork() {
        waiting = false;
        this.notifyAll();
    }

    /**
     * Reads the whole file at localFilePath into one array, then deletes the file. Returns null
     * when no path is set, the file does not exist or opening it fails.
     */
    private byte[] readAndDeleteFile() {
        if (localFilePath != null) {
            try {
                cacheFile = new File(localFilePath);
                if (cacheFile.exists()) {
                    FileInputStream fin = new FileInputStream(cacheFile);
                    DataInputStream din = new DataInputStream(fin);
                    int size = (int)cacheFile.length();
                    byte[] b = null;
                    try {
                        b = new byte[size];
                        din.readFully(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        fin.close();
                        din.close();
                    }
                    cacheFile.delete();
                    return b;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Called by Vmag at the end of the magazine; MagazineReader's onReadClick runs only when ended
     * is true and a Vmag exists.
     */
    @Override
    public void EndOfMag(boolean ended) {
        if (MagazineReader.getInstance() != null) {
            if (ended && vmag != null) {
                MagazineReader.getInstance().onReadClick();
            }
        }
    }

    /**
     * Styles Vmag's catalogue and title bar from resource dimensions, drawables and the
     * magazine_content string, sets the title from MagazineReader's bookName, then lets
     * MagazineReader apply its own style. Does nothing until open has created the Vmag.
     */
    public void applyVmagSettings() {
        if (vmag != null) {
            int x = (int)context.getResources().getDimension(R.dimen.ListItem3_Text_x);
            int y1 = (int)context.getResources().getDimension(R.dimen.magazine_reader_catalog_title_height);
            int y2 = (int)context.getResources().getDimension(R.dimen.magazine_reader_catalog_chapter_height);
            int z = (int)context.getResources().getDimension(R.dimen.mag_list_one_icon_height);
            String content = context.getResources().getString(R.string.magzine_content);
            vmag.setCatalogTitleText(17, -1);
            vmag.setCatalogItemText(15, -16777216);
            vmag.setCatalogBgColor(-1);
            vmag.setCatalogBgImg(R.drawable.cm_flip_tab_selected);
            vmag.setCatalogTitleImg(R.drawable.title_bar_bg);
            vmag.setCatalogTitleImg2(R.drawable.block_menu_list);
            vmag.setCatalogItemBgResId(R.drawable.list_item_bg);
            vmag.setDotImage(R.drawable.vmag2_dot1, R.drawable.vmag2_dot2);

            vmag.setTitleMargin(x);
            vmag.setTitleLocation(Vmag1.TITLE_CENTER);
            vmag.setCatalogItemMargin(x);
            vmag.setCatalogTitleHeight(y1);
            vmag.setCatalogTitleHeight2(y1);
            vmag.setCatalogItemHeight(y2);
            vmag.setCatalogSummaryText(15, -256);
            vmag.setCatalogFreeImage(R.drawable.cmcc_reader_icon_free, z, z);
            vmag.setTitleText(MagazineReader.getInstance().bookName);
            vmag.setTitleText2(content);
            if (MagazineReader.getInstance() != null) {
                MagazineReader.getInstance().applyVmagStyle();
            }
        }
    }

    /**
     * Ignores page numbers below 1 and the page already shown.
     */
    public void jumpToPage(int page) {
        if (vmag != null) {
            if (page != vmag.getCurPageNum() && page > 0) {
                vmag.jumpPage(page);
            }
        }
    }

    public void setTextStyle(int fontSize, int fontColor, int bgColor, float textScale, boolean nightMode) {
        if (vmag != null) {
            vmag.setTextView(fontSize, fontColor, bgColor, textScale, nightMode);
        }
    }

    /**
     * Reply from ContentManager for an online request. The key is rebuilt from the request's
     * offset and size and must match currentRequest, otherwise the reply is only logged. Data is
     * accepted when its length equals the size or the size plus one, e.g. size 4096 takes 4096 or
     * 4097 bytes; a failed state, null data or any other length shows a network error toast and
     * drops every queued request, which also releases a waiting pagedata2 call with null.
     */
    @Override
    public void dataReceived(int state, ContentRequest contentRequest, byte[] vmagReceiveData) {
        StringBuffer sb = new StringBuffer();
        sb.append(contentRequest.offset).append("-").append(contentRequest.offset + contentRequest.size);
        String replyReq = sb.toString();
        AppLogger.info(logTag,
            new StringBuilder().append("MagzinePlayerView.dataReceived(), req=").append(replyReq)
                .append(", state=").append(state).append("data.length=")
                .append(vmagReceiveData == null ? 0 : vmagReceiveData.length).toString());
        if (currentRequest != null && replyReq.equalsIgnoreCase(currentRequest)) {
            if (state == ContentManager.STATE_FAILED
                || vmagReceiveData == null
                || (vmagReceiveData.length != contentRequest.size + 1 && vmagReceiveData.length != contentRequest.size)) {
                AppLogger.error(logTag, "MagzinePlayerView.dataReceived(), failed to recieve data.");
                Toast.makeText(context, context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                currentRequest = null;
                requestMap.clear();
                waitingRequests.clear();
                signalWork();
            } else {
                final PageRequest page = (PageRequest)requestMap.get(currentRequest);
                if (page != null) {
                    deliverData(page, vmagReceiveData);
                }
            }
        } else {
            AppLogger.error(logTag, "MagzinePlayerView.dataReceived(), req not in waiting request list");
        }
    }

    /**
     * Tells Vmag whether the content is ordered (null path means not) and wakes the worker, which
     * idles while contentPath is null.
     */
    public void setContentPath(String path) {
        contentPath = path;
        if (vmag != null) {
            vmag.setContentOrderedStatus(contentPath == null ? 0 : 1);
        }
        signalWork();
    }

    /**
     * Delivers the file fetched for a whole-part request. Acts only when pageData or
     * isContentOrdered set needFetch, and clears it so a second file is ignored; the file is read
     * and deleted, and its bytes are posted with pendingState and the given page type, or message
     * 5 is sent when nothing could be read.
     */
    public void loadLocalFile(String path, int pageType) {
        if (path != null && needFetch) {
            needFetch = false;
            localFilePath = path;
            byte[] vmagReceiveData = readAndDeleteFile();
            if (vmagReceiveData != null && vmagReceiveData.length > 0) {// 本地题地文件下载成功，发送消息
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", vmagReceiveData);
                bundle.putInt("state", pendingState);
                bundle.putInt("pageType", pageType);
                msg.setData(bundle);
                dataHandler.sendMessage(msg);
            } else {
                messageHandler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Prepares the view for a new content path; offline, the path is also used as localPath for
     * reading pages. The request queue, wait timer and retry count are reset, ContentManager and
     * both handlers are created on first use, the worker thread is started once and otherwise
     * woken, and the Vmag is created and added on first use or cleared and restarted afterwards.
     * The unzip receiver is registered on each call.
     */
    public void open(String path, boolean onlineState, int pageType) {
        contentPath = path;
        contentId = path;
        online = onlineState;
        if (!onlineState) {
            localPath = path;
        }
        waitedMillis = 0;
        retryCount = 0;
        fetchStopped = false;
        needFetch = false;
        if (contentManager == null)
            contentManager = new ContentManager(context);
        if (dataHandler == null)
            dataHandler = new FetchHandler(this);
        if (messageHandler == null) {
            messageHandler = new UiHandler(this);
        }
        currentRequest = null;
        waitingRequests.clear();
        requestMap.clear();
        waitedMillis = 0;
        retryCount = 0;

        if (fetchThread == null) {
            fetchThread = new Thread(this, "MagazineThread");
            fetchThread.start();
        } else {
            if (fetchStopped) {
                fetchStopped = false;
                fetchThread.start();
            } else {
                signalWork();
            }
        }

        if (vmag == null) {
            String folderPath = "/data/data/com.beldetix.client/cache/";
            vmag = new Vmag((Activity)context, this, pageType, onlineState, folderPath);
            vmag.setContentOrderedStatus(contentPath == null ? 0 : 1);
            applyVmagSettings();
            this.addView(vmag);
        } else {
            vmag.cleanData();
            vmag.setContentOrderedStatus(contentPath == null ? 0 : 1);
            applyVmagSettings();
            vmag.reStart(pageType, onlineState);

        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client");
        context.registerReceiver(unzipReceiver, filter);
    }

    /**
     * Hides the title bar with zero heights or restores the title and scroll bar heights from
     * resources; needs both a Vmag and a MagazineReader instance.
     */
    public void updateTitleBar(boolean hidden) {
        if (vmag != null) {
            if (MagazineReader.getInstance() != null) {
                if (hidden) {
                    vmag.setTitileHeight(0, 0);
                } else {
                    vmag.setTitileHeight((int)context.getResources().getDimension(R.dimen.magzine_title_height),
                        (int)context.getResources().getDimension(R.dimen.reader_scrollbar_height));
                }
            }
        }
    }

    /**
     * Unregisters the receiver added in open, drops queued requests, removes and releases the Vmag
     * and clears contentPath, so run parks and isContentOrdered reports 0. It does not set
     * fetchStopped; stopFetching is what ends the worker.
     */
    public void release() {
        context.unregisterReceiver(unzipReceiver);
        waitingRequests.clear();
        requestMap.clear();
        this.removeAllViews();
        if (vmag != null) {
            vmag.release();
        }
        vmag = null;
        contentManager = null;
        contentPath = null;
    }

    /**
     * Shows the loading dialog, then decompresses the compressed video rate string and parses it;
     * a failed decompress hides the dialog again.
     */
    public void loadContent(String jsonStr) {
        showLoading();
        String json = decompress(jsonStr);
        if (json == null) {
            hideLoading();
        } else {
            parseVideoRates(json);
        }
    }

    /**
     * Ends the worker: run checks fetchStopped at the top of each pass, and signalWork wakes it if
     * it is parked in awaitWork. Clearing the queue also lets a waiting pagedata2 return.
     */
    public void stopFetching() {
        fetchStopped = true;
        requestMap.clear();
        waitingRequests.clear();
        signalWork();
    }

    public void setFullScreen(boolean fullScreen) {
        if (vmag != null) {
            vmag.changeFullScreen(fullScreen);
        }
    }

    /** Shows the magazine's catalogue page. */
    public void toggleMenu() {
        if (vmag != null) {
            vmag.showCatalog();
        }
    }

    /** Opens the content again, e.g. once the plug-in it needed has been installed. */
    public void openContent(String path) {
        open(path, online, pendingPageType);
    }

    public void toggleFullScreen() {
        if (vmag != null) {
            // Inverts MagazineReader's current full-screen flag.
            vmag.changeFullScreen(!MagazineReader.getInstance().isFullScreen);
        }
    }


    /**
     * Asynchronous decryption for Vmag. The content key is looked up for the certificate id, with
     * the context cast to MagazineReader; without a key the page is dropped silently. The first 16
     * bytes of the input are the IV and the rest is ciphertext; the decrypted bytes are unwrapped
     * and passed to Vmag.notifyRes with the original state and page type, and a failure is only
     * logged.
     */
    @Override
    public void decrypteContent(byte[] encryptedData, String strCerId, int state, int pageType) {
        AppLogger.info(logTag, "MagzinePlayerView.decrypteContent(strCerId=" + strCerId + ", pageType=" + pageType + ") entered");

        String ceKey = GlobalAuth.getInstance().getCeKey(strCerId, (MagazineReader)context, false);
        if (ceKey == null) {
            AppLogger.info(logTag, "MagzinePlayerView.decrypteContent(strCerId=" + strCerId + ", pageType=" + pageType
                + ") return by cekey==null");
            return;
        }
        byte[] key = DrmCipher.getInstance().deriveKey(ceKey);

        byte[] iv = new byte[16];
        System.arraycopy(encryptedData, 0, iv, 0, iv.length);

        byte[] data = new byte[encryptedData.length - iv.length];
        System.arraycopy(encryptedData, 16, data, 0, data.length);

        byte[] decryptData;
        try {
            decryptData = DrmCipher.getInstance().decrypt(iv, key, data);
            byte[] output = DrmCipher.getInstance().unwrap(decryptData);

            if (vmag != null) {
                AppLogger.info(logTag, "MagzinePlayerView.decrypteContent(strCerId=" + strCerId + ", pageType=" + pageType
                    + ") return by calling vmag.notifyRes");
                vmag.notifyRes(output, state, pageType);
            }
        } catch (Exception e) {
            AppLogger.info(logTag, "MagzinePlayerView.decrypteContent(strCerId=" + strCerId + ", pageType=" + pageType
                + ") return by exception");
            e.printStackTrace();
        }
    }

    /**
     * Blocking counterpart of the method above with the same key lookup and IV split, but the
     * unwrapped bytes are returned, and null comes back when no key exists or decryption throws.
     */
    @Override
    public byte[] decrypteContent(byte[] encryptedData, String strCerId) {
        AppLogger.info(logTag, "MagzinePlayerView.decrypteContent(strCerId=" + strCerId + ") entered");

        String ceKey = GlobalAuth.getInstance().getCeKey(strCerId, (MagazineReader)context, false);

        if (ceKey == null) {
            AppLogger.info(logTag, "MagzinePlayerView.decrypteContent(strCerId=" + strCerId + ") return null by cekey == null");
            return null;
        }

        byte[] key = DrmCipher.getInstance().deriveKey(ceKey);

        byte[] iv = new byte[16];
        System.arraycopy(encryptedData, 0, iv, 0, iv.length);

        byte[] data = new byte[encryptedData.length - iv.length];
        System.arraycopy(encryptedData, 16, data, 0, data.length);

        byte[] decryptData = null;
        try {
            decryptData = DrmCipher.getInstance().decrypt(iv, key, data);
            decryptData = DrmCipher.getInstance().unwrap(decryptData);
        } catch (Exception e) {
            e.printStackTrace();
            decryptData = null;
        }

        AppLogger.debug(logTag, "MagzinePlayerView.decrypteContent(strCerId=" + strCerId + ") return decrypted data length="
            + (decryptData == null ? null : decryptData.length));
        return decryptData;
    }

    /**
     * This and getPageCount return 0 before open or after release, when no Vmag exists.
     */
    public int getCurrentPage() {
        return vmag != null ? vmag.getCurPageNum() : 0;
    }

    public int getPageCount() {
        return vmag != null ? vmag.getPageCount() : 0;
    }

    /**
     * Reapplies MagazineReader's saved font size, colours, scale and night mode to Vmag.
     */
    public void restoreState() {
        if (MagazineReader.getInstance() != null) {
            setTextStyle(MagazineReader.getInstance().fontSize, MagazineReader.getInstance().fontColor,
                MagazineReader.getInstance().bgColor, MagazineReader.getInstance().textScale,
                MagazineReader.getInstance().nightMode);
        }
    }

    /**
     * A dialog already on screen is dismissed and replaced by a new one; a dialog that exists but
     * is hidden is reused.
     */
    protected void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, true);
        }
        loadingDialog.show();
    }

    /**
     * Clearing the reference makes the next showLoading build a fresh dialog.
     */
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Vmag asks whether a page may be shown. Returns 1 when a content path is set and 0 otherwise;
     * in the 0 case it also asks MagazineReader to fetch that chapter, setting needFetch and
     * pendingState 97 so loadLocalFile will deliver the result.
     */
    @Override
    public int isContentOrdered(int page) {
        AppLogger.info(logTag, "MagzinePlayerView.isContentOrdered(page =" + page + ") entered, mPath=" + contentPath);
        if (contentPath == null && MagazineReader.getInstance() != null) {
            needFetch = true;
            pendingState = 97;
            MagazineReader.getInstance().chapterNum = page;
            MagazineReader.getInstance().sendGetPartContentRequest();
        }

        return contentPath == null ? 0 : 1;
    }

    @Override
    public void isFileRight(boolean fileRight) {

    }

    @Override
    public void isInit(boolean initialized) {

    }

    /**
     * After a successful jump, if Vmag is showing its catalogue the reader goes full screen and
     * updates its mask, then the progress display is refreshed; pageJumped records that a jump has
     * happened.
     */
    @Override
    public void isJump(boolean jumped) {
        AppLogger.debug(logTag, "MagzinePlayerView.isJump(" + jumped + ") entered, vmag notifying client jumping page result...");
        if (jumped && MagazineReader.getInstance() != null) {
            if (vmag.isHasCatalog() && vmag.isCatalog()) {
                if (!MagazineReader.getInstance().isFullScreen) {
                    MagazineReader.getInstance().setFullScreen(true);
                }
                MagazineReader.getInstance().updateMaskVisibility();
            }

            MagazineReader.getInstance().refreshProgress();
        }
        if (jumped) {
            if (!pageJumped) {
                pageJumped = true;
            }
        }
    }

    /**
     * Runs MagazineReader's delayed UI update once Vmag reports loading finished.
     */
    @Override
    public void isloaded(boolean isloaded) {
        AppLogger.debug(logTag, "MagzinePlayerView.isloaded(isloaded=" + isloaded + "), calling back by vmag");
        if (isloaded && MagazineReader.getInstance() != null) {
            MagazineReader.getInstance().delayUiUpdate();
        }
    }

    /**
     * Sends message 1 to the UI handler only while loading after the chapter has loaded, otherwise
     * message 0; messageHandler exists only after open.
     */
    @Override
    public void isloading(boolean loading) {
        AppLogger.debug(logTag, "MagzinePlayerView.isloading(stateFlag=" + loading + ") entered, calling back by vmag...");
        if (MagazineReader.getInstance() != null) {
            if (loading && MagazineReader.getInstance().chapterLoaded) {
                messageHandler.sendEmptyMessage(1);
            } else {
                messageHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Marks the reader as flung and refreshes progress only near either end: with 20 pages, pages
     * 1 and 2 (below 3) and 19 and 20 (above 18) refresh it.
     */
    @Override
    public void onFling_Vmag(boolean scrollByHand) {
        AppLogger.verbose(logTag, "MagzinePlayerView.onFling_Vmag(" + scrollByHand + ") entered, vmag notifying client fling screen...");
        if (MagazineReader.getInstance() != null) {
            MagazineReader.getInstance().flung = true;
        }

        if (MagazineReader.getInstance() != null && (getCurrentPage() < 3 || getCurrentPage() > (getPageCount() - 2))) {
            MagazineReader.getInstance().refreshProgress();
        }
    }

    /**
     * Forwards centre touches only once the chapter has loaded.
     */
    @Override
    public void onTouchEvent_Vmag(boolean centerTouched) {
        if (MagazineReader.getInstance() != null && MagazineReader.getInstance().chapterLoaded) {
            MagazineReader.getInstance().onVmagCenterTouched(centerTouched, vmag);
        }
    }

    /**
     * Request from Vmag for a byte range. pageType is "type,ended", e.g. "2,1" gives page type 2
     * and sets chapterEnded. Offset -1 asks for a whole part: state and type are kept and
     * MagazineReader fetches it, to be delivered by loadLocalFile. Otherwise, with a content path
     * set, the range is queued under its "offset-end" key unless already present, and the worker
     * is woken. Nothing is queued when contentPath is null or no MagazineReader exists.
     */
    @Override
    public void pageData(int state, String pageType, int offset, int length) {
        AppLogger.info(logTag, "MagzinePlayerView.pageData(state=" + state + ", pageType =" + pageType + ", " + "offset=" + offset + ", size=" + length
            + ") entered,thread mDataFetchStoped=" + fetchStopped);

        if (MagazineReader.getInstance() != null) {
            int intPageType = 0;
            StringTokenizer st = new StringTokenizer(pageType, ",");
            if (st.hasMoreTokens()) {
                intPageType = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                MagazineReader.getInstance().chapterEnded = Integer.parseInt(st.nextToken()) != 0;
            }

            if (offset == -1) {
                pendingState = state;
                pendingPageType = intPageType;
                needFetch = true;
                MagazineReader.getInstance().sendGetPartContentRequest();
            } else if (contentPath != null) {
                // While a whole-part fetch is pending, pendingState keeps the value that fetch
                // set.
                if (!needFetch) {
                    pendingState = state;
                }
                StringBuffer sb = new StringBuffer();
                sb.append(offset).append("-").append(offset + length);
                String req = sb.toString();
                if (!waitingRequests.contains(req)) {
                    requestMap.put(req, new PageRequest(this, state, intPageType, offset, length));
                    waitingRequests.add(req);
                } else {
                    AppLogger.error(logTag, "MagzinePlayerView.pageData(state=" + state + ", pageType =" + pageType + ", " + "offset=" + offset + ", size="
                        + length + "),request is already in the waiting queue.");
                }
                // Signalled even for a duplicate so a parked worker rechecks the queue.
                signalWork();
            } else if (MagazineReader.getInstance().chapterLoaded) {
            }
        }
    }

    /**
     * Blocking page read for Vmag. The range is queued through pageData with state
     * Integer.MIN_VALUE, which makes deliverData store the bytes in receivedData, and the page
     * type string "-2147483648,0" also clears chapterEnded. The caller then polls every 50 ms
     * until the key leaves waitingRequests. The result is null when the fetch failed, the queue
     * was cleared, or the range was never queued because no content path or MagazineReader
     * existed.
     */
    @Override
    public byte[] pagedata2(int offset, int size) {
        AppLogger.info(logTag, "MagzinePlayerView.pageData2(offset=" + offset + ", size=" + size + ") entered");
        long startTime = SystemClock.elapsedRealtime();
        receivedData = null;
        String pageType = new StringBuffer().append(String.valueOf(Integer.MIN_VALUE)).append(",0").toString();
        pageData(Integer.MIN_VALUE, pageType, offset, size);
        // wait until the request has left the waiting queue
        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isNotQueued(Integer.MIN_VALUE, Integer.MIN_VALUE, offset, size)) {
                break;
            }
        }

        AppLogger.info(logTag, new StringBuilder().append("MagzinePlayerView.pageData2(offset=").append(offset)
            .append(", size=").append(size).append(") exited, ").append("returned data length=")
            .append(receivedData == null ? 0 : receivedData.length).toString());
        long actualTime = SystemClock.elapsedRealtime();
        AppLogger.info(logTag, "\n\n\nperformance: req data uses time: " + (actualTime - startTime) / 1000f + "\n\n\n");
        return receivedData;
    }

    /**
     * Starts video playback from compressed rate data. On API level 14 or later, a missing video
     * plug-in opens the download dialog and saves the reader's title and progress text; otherwise,
     * and always below API 14, the string is decompressed and parsed into rates as in loadContent.
     */
    @Override
    public void playVideo(String videoRes) {
        videoParams = videoRes;
        // 如果视频播放插件没有解压安装，弹出下载界面
        AppLogger.debug(logTag, "playVideo enter");
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppLogger.debug(logTag, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH");
            if (!PluginUtils.isVideoPluginInstalled()) {
                AppLogger.debug(logTag, "!PluginManager.isVideoPluginSetuped()");
                PluginDownloadDialog dialog = new PluginDownloadDialog("0202");
                dialog.show(((CMActivity)context).getSupportFragmentManager(), "dialog");
                if (MagazineReader.getInstance() != null) {
                    savedTitle = MagazineReader.getInstance().bookName;
                    savedSubtitle = MagazineReader.getInstance().progressText;

                }
            } else {
                showLoading();
                String json = decompress(videoRes);
                videoRateJson = json;
                if (json == null) {
                    hideLoading();
                } else {
                    parseVideoRates(videoRateJson);
                }
            }
        } else {
            showLoading();
            String json = decompress(videoRes);
            videoRateJson = json;
            if (json == null) {
                hideLoading();
            } else {
                parseVideoRates(videoRateJson);
            }
        }
    }

    /**
     * Worker loop, running until fetchStopped is set. It parks while no content path is set or the
     * queue is empty. While a remote reply is pending it sleeps in 50 ms steps; once waitedMillis
     * passes maxWaitMillis (after 481 steps, 24050 ms) it sends message 3 and parks, keeping
     * currentRequest so a late reply still matches. Otherwise it takes the head key, which stays
     * queued until delivered, and asks requestPage for it.
     */
    @Override
    public void run() {
        while (!fetchStopped) {
            if (contentPath == null) {
                awaitWork();
            } else {
                if (currentRequest != null) {
                    if (waitedMillis <= maxWaitMillis) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitedMillis += 50;
                    } else {
                        waitedMillis = 0;
                        messageHandler.sendEmptyMessage(3);
                        awaitWork();
                    }
                } else if (waitingRequests.isEmpty()) {
                    awaitWork();
                } else {
                    currentRequest = (String)waitingRequests.get(0);
                    waitedMillis = 0;
                    // A null or empty head key empties the whole queue.
                    if (currentRequest == null || currentRequest.length() < 1) {
                        currentRequest = null;
                        waitingRequests.clear();
                        awaitWork();
                    } else {
                        int state = requestPage(currentRequest);
                        // Success resets retries; online the key stays in currentRequest until
                        // dataReceived answers, while offline deliverData has already cleared it.
                        if (ContentManager.STATE_SUCCESS == state) {
                            retryCount = 0;
                        } else {
                            // A failed attempt clears currentRequest so the same head key is
                            // retried after a 500 ms pause; the fourth failure in a row
                            // (retryCount 4) sends message 3 and parks until signalled.
                            currentRequest = null;
                            try {
                                retryCount++;
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (retryCount > 3) {
                                retryCount = 0;
                                messageHandler.sendEmptyMessage(3);
                                awaitWork();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records Vmag's parse state and maps code 1 to UI message 5 and code 3 to UI message 6; other
     * codes only update vmagState.
     */
    @Override
    public void vmagParseMessage(int msg) {
        AppLogger.verbose(logTag, "MagzinePlayerView.vmagParseMessage(state =" + msg + ") entered, -1  parsing data, 0 parsing completed, 1 data error.");
        vmagState = msg;
        switch (msg) {
            case 1:
                messageHandler.sendEmptyMessage(5);
                break;
            case 3:
                messageHandler.sendEmptyMessage(6);
                break;
            default:
                break;
        }
    }

    /**
     * Field initialisers run before the constructor body, so this receiver and dialogHandler exist
     * before open registers the receiver or parseVideoRates passes the handler on.
     */
    private BroadcastReceiver unzipReceiver = new UnzipReceiver(this);

    private Handler dialogHandler = new DialogHandler(this);
}
