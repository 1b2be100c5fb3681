/*
 * Downloads content files, app update packages and multi-part fascicle series over HTTP on one
 * background HandlerThread. Each file is fetched in ranged blocks that are appended to a local
 * file, so a download resumes from the bytes already on disk. downloadHttpContent is the entry
 * point: from the request's action it queues, pauses, deletes or just reports, and it posts queued
 * work to the worker handler with the DownloadData id as the message what. startDownload opens a
 * connection for the next range, and resumeDownload streams that response into the file, reposting
 * the request at the front of the queue until the total size is reached. The fields url,
 * downloadType, downloadRequest and downloadData describe the current download and must be set
 * before startDownload runs; the static volatile flags carry pause and delete requests from the
 * caller's thread into the worker's read loop.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * One instance owns the single worker thread and all shared download state; getInstance creates it
 * on first use, which also starts the thread.
 */
public class HttpDownloadQueue2
{
    /**
     * Set by DOWNLOAD_PAUSE when the target is already running; isPaused clears it on the next
     * check, so one request stops one read loop.
     */
    static volatile boolean        pauseRequested  = false;

    /**
     * Set by DOWNLOAD_DELETE for a running download; isDeleteRequested clears it when the read
     * loop sees it.
     */
    static volatile boolean        deleteRequested = false;

    /**
     * isPaused never resets this flag, so while it is true every read loop stops after its first
     * buffer; it is public so code outside this class can clear it.
     */
    public static volatile boolean pauseAllRequested = false;
    
    /**
     * Started in initWorkerThread; all queued download work runs on its looper.
     */
    private HandlerThread         workerThread;
    
    /**
     * Dispatches queued download messages to messageCallback on the worker thread; the message
     * what values are DownloadData ids or the 777777, 888888 and 999999 control codes.
     */
    private Handler               workerHandler;

    private Looper                workerLooper;

    private static HttpDownloadQueue2 instance       = null;

    /**
     * Chooses one of three paths: DOWNLOAD_UPDATE keeps its offset in the config file,
     * DOWNLOAD_START_FASCICLE tracks progress per FascicleData, and every other action resumes
     * from the length of the matching file in the books directory.
     */
    DownloadAction        downloadType;
    
    /**
     * Counts DOWNLOAD_STARTING transitions since the last finish, fail or pause; startTime is
     * stamped only while it is 0, so the duration is measured from the first block. It is static,
     * so it is shared across all downloads.
     */
    private static int      startCount      = 0;

    /**
     * Field initializers run before this body, so messageCallback already exists when
     * initWorkerThread hands it to the Handler.
     */
    private HttpDownloadQueue2()
    {
        initWorkerThread();
        // Wrapped as synchronized because it is changed both from the caller's thread in
        // downloadHttpContent and from the worker loop.
        downloadList = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Lazily creates the single instance and logs every call.
     */
    public static HttpDownloadQueue2 getInstance()
    {
        if (instance == null)
        {
            instance = new HttpDownloadQueue2();
        }
        AppLogger.error("jdoe_2", "HttpDownloadQueue Instance Method");
        return instance;
    }
    
    /**
     * Created during field initialization, before the constructor calls initWorkerThread; if it
     * were assigned later, the worker Handler would get a null callback.
     */
    Handler.Callback       messageCallback = new DownloadQueueMessageCallback(this);

    /**
     * Request whose DownloadData is sent to callbackHandler; setDownloadStatus always writes the
     * current downloadData back into it.
     */
    downloadContent        downloadRequest;

    /**
     * The download in progress; downloadHttpContent compares its contentId against each new start
     * request to detect repeats.
     */
    DownloadData           downloadData;

    /**
     * Replaced on every downloadHttpContent call, so all later progress messages go to the most
     * recently passed handler.
     */
    Handler          callbackHandler;

    /**
     * URL of the file being transferred; for fascicle downloads this is one part's URL rather than
     * downloadData.url.
     */
    String                 url;

    /**
     * Full length of the current file, read from the part after "/" in Content-Range or from a
     * fascicle's fileSize. A value of 0 means unknown, and startDownload then always asks for a
     * bounded block.
     */
    long                   totalSize        = 0;
    
    /**
     * Bytes of the current fascicle already on disk; it is the resume offset used only for
     * DOWNLOAD_START_FASCICLE.
     */
    private long          downloadedSize;

    /**
     * Fixed path under external storage, assigned on every loadConfig call; finishDownload deletes
     * it when an update completes.
     */
    private File           configFile;

    /**
     * Holds the UPDATE_FILE_DOWNLOAD_SIZE and UPDATE_FILE_TOTAL_SIZE strings for update downloads;
     * loaded lazily by saveConfig and getConfigValue.
     */
    private Properties     configProps;

    /**
     * One connection object reused for every range request; startDownload replaces its headers and
     * timeouts before each connect.
     */
    private HttpConnection httpRequest      = HttpConnectionFactory.create(0, HttpStorageUtils.getContext());

    /**
     * URLs of queued or running downloads, with no duplicates.
     */
    private List           downloadList;
    
    /**
     * Rounds HALF_UP to two places, e.g. 1.2372 becomes 1.24. An infinite speed, which comes from
     * dividing by an interval of 0 ms, becomes 0.
     */
    private double roundToTwoDecimals(double d) {
        if (d == Double.NaN || Double.isInfinite(d)) {
          return 0;
        }
        BigDecimal bigDecimal = new BigDecimal(d);
        BigDecimal result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return result.doubleValue();
      }
    
    /**
     * Stores both values as strings and rewrites the whole config file; update downloads call it
     * after every 8 KB buffer and once more when the loop ends.
     */
    private void saveDownloadProgress(long value)
    {
        Map sizes = new HashMap();
        sizes.put(UpdateSizeKey.UPDATE_FILE_DOWNLOAD_SIZE.toString(), String.valueOf(value));
        sizes.put(UpdateSizeKey.UPDATE_FILE_TOTAL_SIZE.toString(), String.valueOf(totalSize));
        saveConfig(sizes);
    }
    
    /**
     * Does nothing while downloadData is null. Each terminal state removes the URL from
     * downloadList and resets startCount; FINISH stores duration in whole seconds, e.g. startTime
     * 10000 and endTime 75500 give 65.
     */
    void setDownloadStatus(
            final DownloadState state)
    {
        if (downloadData != null)
        {
            if (state == DownloadState.DOWNLOAD_FINISH)
            {
                downloadData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
                downloadData.finishTime = System.currentTimeMillis();
                downloadData.endTime = System.currentTimeMillis();
                downloadData.duration = (downloadData.endTime - downloadData.startTime) / 1000;
                startCount = 0;
                // Fascicle downloads keep downloadedSize as the running sum over all parts, so it
                // is not overwritten with one part's length.
                if(downloadType != DownloadAction.DOWNLOAD_START_FASCICLE) {
                downloadData.downloadedSize = (int)totalSize;
                }
                removeFromDownloadList(downloadData.url);
            }
            else if (state == DownloadState.DOWNLOAD_FAIL)
            {
                downloadData.status = DownloadState.DOWNLOAD_FAIL.ordinal();
                removeFromDownloadList(downloadData.url);
                startCount = 0;
            }
            else if (state == DownloadState.DOWNLOAD_PAUSE)
            {
                downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
                removeFromDownloadList(downloadData.url);
                startCount = 0;
            }else if(state == DownloadState.DOWNLOAD_STARTING){
                downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                if (startCount == 0) {
                    downloadData.startTime = System.currentTimeMillis();
                }
                startCount ++;
            }
            // Runs for every state, so the next message built from downloadRequest carries the
            // current status.
            downloadRequest.setDownloadData(downloadData);
        }
    }
   
    
    /**
     * Wraps the request as a Serializable under the key "download"; callbackHandler must already
     * be set by downloadHttpContent, or this call throws.
     */
    void sendRequestMessage(NativeRequest request) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("download", request);
        msg.setData(bundle);
        callbackHandler.sendMessage(msg);
    }
    
    /**
     * Removing first and then adding keeps the list free of duplicates and moves a re-added URL to
     * the end.
     */
    void addToDownloadList(String url){
        if(downloadList.contains(url)){
            downloadList.remove(url);
        }
        downloadList.add(url);
        AppLogger.error("jdoe_6", "update downoadlist size is " + downloadList.size());
    }

    /**设置下载的状态*/
    private void updateFascicleProgress(String url, long downSize, int state)
    {
        if(url == null || "".equals(url)){
            return;
        }
        List fasciclelist = downloadData.fascicleList;
        for(FascicleData fasciData : (List<FascicleData>) fasciclelist){
            if(url.equals(fasciData.url)){
                // downSize is the byte count within this one part, unlike
                // downloadData.downloadedSize, which sums all parts.
                fasciData.status = fasciData.state = state;
                fasciData.downloadedSize = (int) downSize ;
                AppLogger.error("jdoe_3", "update fascicle downloadsize is " + downloadData.downloadedSize);
                fasciData.speed = downloadData.speed;
                fasciData.filePath = downloadData.filePath;
            }  
        }
        // Writes the same list to both fields so they stay in step.
        downloadData.fascicles = downloadData.fascicleList = fasciclelist;
    }
    
    /**
     * Merges the given entries into the loaded properties and then rewrites the entire file, so
     * keys not passed in are kept.
     */
    private void saveConfig(final Map config)
    {
        
        if (configProps == null)
        {
            loadConfig();
        }
        Set keys = config.keySet();
        Iterator it = keys.iterator();
        String key;
        while (it.hasNext())
        {
            key = (String) it.next();
            configProps.setProperty(key, (String) config.get(key));
        }

        FileOutputStream os = null;
        try
        {
            os = new FileOutputStream(configFile);
            configProps.store(os, "Update_Configuration File");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Error code built from the module prefix plus errorBase3 + 7005; the same code is
            // used for every config and stream failure in this class.
            String error = ModuleCodes.moduleCode03 + (ModuleCodes.errorBase3 + 7005);
            
            ErrorInfo errorInfo = new ErrorInfo("Service", error, null);
            
            TrackLogger.getInstance().error(HttpStorageUtils.getContext(), errorInfo, null, e);
        }
        finally
        {
            FileUtils.closeQuietly(os);
        }

    }

    /**
     * start must come before getLooper, which waits until the thread has prepared its looper;
     * without that the Handler would have no looper.
     */
    private void initWorkerThread()
    {
        workerThread = new HandlerThread("DOWNLOAD_THREAD");
        workerThread.start();
        workerLooper = workerThread.getLooper();
        workerHandler = new Handler(workerLooper, messageCallback);
    }
    
  //notify the UI to update
    private void notifyCallback(NativeRequest request)
    {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("download", request);
        msg.setData(bundle);
        callbackHandler.sendMessage(msg);
    }
    
    /**
     * A URL that is not in the list is ignored.
     */
    private void removeFromDownloadList(String url){
        if(downloadList.contains(url)){
            downloadList.remove(url);
        }
    }
    
    /**
     * Returns the URL of the first part that is not finished and has a url, or null when none
     * remains. As a side effect it loads that part's fileSize into totalSize and its progress into
     * downloadedSize. For example, statuses FINISH, PAUSE, WAIT select the second part.
     */
    final String getCurrentFascicleUrl(){
        List list = downloadData.fascicleList;
        String fascicleUrl = null;
        for(FascicleData fasciData : (List<FascicleData>) list){
            if(fasciData.status == DownloadState.DOWNLOAD_FINISH.ordinal()){
                continue;
            }
            fascicleUrl = fasciData.url;
            if(fascicleUrl == null){
                continue;
            }
            // A part without fileSize leaves totalSize at its previous value.
            if(fasciData.fileSize != null){
                totalSize = Long.valueOf(fasciData.fileSize).longValue();
            }
            downloadedSize = fasciData.downloadedSize;
            AppLogger.error("jdoe_3", "fascicle download fileSize is " + totalSize);
            AppLogger.error("jdoe_3", "fascicle download downloadSize is " + downloadedSize);
            break;
        }
        return fascicleUrl;
    }

    /**
     * Reloads from disk when the properties are missing or empty; returns null for an absent key.
     */
    final String getConfigValue(final String key)
    {
        if (configProps == null || configProps.isEmpty())
        {
            loadConfig();
        }
        return (String) configProps.get(key);
    }

    /**
     * Finds the resume offset for the current type and then opens a ranged GET. Returns false when
     * the file is already complete or the connection fails, and true when a response is ready for
     * resumeDownload.
     */
    final boolean startDownload()
    {
        long downedFileLength = 0;
        if (downloadType == DownloadAction.DOWNLOAD_UPDATE)
        {
            String fileLength = getConfigValue(UpdateSizeKey.UPDATE_FILE_DOWNLOAD_SIZE
                    .toString());
            if (fileLength != null)
            {
                downedFileLength = Long.parseLong(fileLength);
            }
            else
            {
                downedFileLength = 0;
            }
        }else if(downloadType == DownloadAction.DOWNLOAD_START_FASCICLE){
            // For fascicles the offset is the length of the file on disk, and that length also
            // becomes downloadedSize for writeResponseToFile.
            File f = getDownloadedFile();
            if(f == null){
                downedFileLength = 0;
            }else{
                downedFileLength = f.length();
                downloadedSize = downedFileLength;
                // A complete part is marked finished in its FascicleData, and finishDownload then
                // queues the next part if there is one.
                if (downedFileLength == totalSize)
                {
                    
                    if(downloadType != DownloadAction.DOWNLOAD_START_FASCICLE){
                        downloadData.totalSize = String.valueOf(totalSize);
                    }
                    downloadData.filePath = f.getPath();
                    downloadData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
                    
                    updateFascicleProgress(url, downedFileLength, downloadData.status);
                    finishDownload();
                    return false;
                }
            }
           
        }else
        {
            
            // A missing file means nothing was downloaded yet, so the recorded progress is reset
            // to 0.
            File f = getDownloadedFile();
            if(f == null){
                downedFileLength = 0;
                downloadData.downloadedSize = 0;
                AppLogger.error("jdoe_5", "change storeage position");
            }else{
                AppLogger.error("jdoe_5", "downloaded file length is " + f.length());
                downedFileLength = f.length();
                downloadData.downloadedSize = (int)downedFileLength;
                
                if (downedFileLength == totalSize)
                {
                    downloadData.filePath = StorageUtils.getBooksDir() + f.getName();
                    setDownloadStatus(DownloadState.DOWNLOAD_FINISH);
                    return false;
                }
            }
        }
        // request the next block of at most 819200 bytes, or the rest of the file
        Map header = new HashMap();
        // With totalSize 1000000 and offset 900000, 100000 bytes remain, which is less than
        // 819200, so the request is "bytes=900000-". With offset 0, or an unknown total of 0, it
        // is "bytes=0-819200", which is 819201 bytes because the range end is inclusive.
        if(totalSize != 0 && (totalSize - downedFileLength < 819200L)){
            header.put("Range", "bytes=" + downedFileLength + "-");
        }else
        {
        header.put("Range", "bytes=" + downedFileLength + "-"
                + (downedFileLength + 819200L));
        }
        // Connect and read each time out after 30 seconds.
        httpRequest.setConnectTimeout(30000);
        httpRequest.setReadTimeout(30000);
        httpRequest.setRequestHeaders(header);
        // The returned flag decides the status; DOWNLOAD_STARTING also stamps startTime when
        // startCount is 0.
        final boolean flag = httpRequest.connect(url, HttpMethod.HTTP_GET, true);
        if (flag == false)
        {
            setDownloadStatus(DownloadState.DOWNLOAD_FAIL);
        }else
        {
            setDownloadStatus(DownloadState.DOWNLOAD_STARTING);
        }
        return flag;
    }
    
    /**
     * Returns the first file in the books directory whose name contains the URL hash. Saved names
     * add an extension to that hash, so the match is by substring. When the directory has to be
     * created, the result is null.
     */
    private File getDownloadedFile(){
        File f = null;
        String name = HttpStorageUtils.hashOf(url);
        if(name != null){
            File file = new File(StorageUtils.getBooksDir());
            if(!file.exists()){
                file.mkdirs();
            }else{
                File[] files = file.listFiles();
                for(File candidate : files){
                    if(candidate.getName().contains(name)){
                        f = candidate;
                        break;
                    }
                }
            }
        }
        return f;
    }

    /**
     * Reads the response opened by startDownload; it must follow a startDownload call that
     * returned true.
     */
    final boolean resumeDownload() throws IOException
    {

        return writeResponseToFile();
    }

    /**
     * Copies the open response into the local file in append mode, stopping early on pause or
     * delete. It then either reposts the request for the next range or finishes the download. A
     * Content-Range such as "bytes 0-819200/5242880" sets totalSize to 5242880.
     */
    private boolean writeResponseToFile() throws IOException
    {
        boolean flag = true;
        
        String contentRange = httpRequest.getHeaderField("Content-Range");
        
        // Without Content-Range the total cannot be known, so status is set to 1, the URL leaves
        // the list, and the method returns false.
        if(contentRange == null || "".equals(contentRange)){
            downloadData.status = 1;
            removeFromDownloadList(url);
            return false;
        }
        totalSize = Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1));
        // downloadedCount is the absolute offset in the file, so for each type it starts from the
        // progress recorded there.
        long downloadedCount = 0;
        if(downloadType == DownloadAction.DOWNLOAD_UPDATE){
            String fileLength = getConfigValue(UpdateSizeKey.UPDATE_FILE_DOWNLOAD_SIZE.toString());
            if (fileLength != null)
            {
                downloadedCount = Long.parseLong(fileLength);
            }
            else
            {
                downloadedCount = 0;
            }
        }else{
            if(downloadType == DownloadAction.DOWNLOAD_START_FASCICLE){
                downloadedCount = downloadedSize;
            }else{
                downloadedCount = downloadData.downloadedSize;
            }
            AppLogger.error("jdoe_5", "downloadedcount is " + downloadedCount);
        }
        
        // The file is already whole, so the download is finished and reported without reading the
        // body.
        if (downloadedCount == totalSize)
        {
            setDownloadStatus(DownloadState.DOWNLOAD_FINISH);
            sendRequestMessage(downloadRequest);
            return true;
        }
        
       

        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        int count = 0;
        byte byteBuf[] = new byte[8192];
        is = httpRequest.getInputStream();
        bis = new BufferedInputStream(is);
        long intervalStart = System.currentTimeMillis();
        // Bytes since the last progress report; speed is computed over this interval only.
        long downloadedBytes = 0;
        String contentDisp = httpRequest.getHeaderField("Content-disposition");
        final String fname;
        File localFile;
        // Update packages are named hash + ".apk" under external storage. Other files take the
        // extension after the last dot in Content-disposition, with quotes removed: for
        // filename="book.epub" the extension is ".epub", and with no dot the name is the bare
        // hash.
        if ((downloadType == DownloadAction.DOWNLOAD_UPDATE))
        {
            fname = HttpStorageUtils.hashOf(url) + ".apk";
            
            String path = StorageUtils.getExternalStoragePath();
            File f = new File(path + "/Reader_beldetix/Books/");
            if(!f.exists()){
                f.mkdirs();
            }
            localFile =  new File(path + "/Reader_beldetix/Books/" + fname);
        }
        else
        {
            int dot = (contentDisp == null) ? -1 : contentDisp.lastIndexOf(".");
            fname = HttpStorageUtils.hashOf(url) + (dot < 0 ? "" : contentDisp.substring(dot).replace("\"", ""));
            File dir = new File(StorageUtils.getBooksDir());
            if(!dir.exists()){
                dir.mkdirs();
            }
            localFile = new File(StorageUtils.getBooksDir()
                    + fname);
        }
        AppLogger.error("jdoe_3", "download filename is " + fname);
        try
        {
            // Append mode matches the ranged request, whose start was the file's current length.
            fos = new FileOutputStream(localFile,true);
        }
        catch (FileNotFoundException e1)
        {
            // The input stream is closed before the exception goes up, because the finally block
            // below has not been entered yet.
            e1.printStackTrace();
            bis.close();
            throw e1;
        }
        try
        {
           
            while ((count = bis.read(byteBuf, 0, 8192)) != -1)
            {
                AppLogger.error("jdoe", "HttpDownloadQueue counts is " + count);
                fos.write(byteBuf, 0, count);
                
                // Checked after the write, so the bytes read are kept on disk and the file length
                // stays a valid resume offset.
                if(isPaused()){
                    AppLogger.error("jdoe_3", "save download file ,current download is paused");
                    downloadData.status = 1;
                    downloadData.filePath = StorageUtils.getBooksDir() + fname;
                    downloadRequest.setDownloadData(downloadData);
                    sendRequestMessage(downloadRequest);
                    fos.close();
                    bis.close();
                    is.close();
                    return false;
                }
                
                // Switches both the request and downloadType to DOWNLOAD_DELETE so later handling
                // of this request sees a delete; the partial file is left on disk here.
                if(isDeleteRequested()){
                    AppLogger.error("jdoe_7", "save download file ,current download is paused");
                    downloadData.status = 1;
                    downloadData.filePath = StorageUtils.getBooksDir() + fname;
                    this.downloadRequest.setDownloadType(DownloadAction.DOWNLOAD_DELETE);
                    downloadType = DownloadAction.DOWNLOAD_DELETE;
                    downloadRequest.setDownloadData(downloadData);
                    removeFromDownloadList(downloadData.url);
                    AppLogger.error("jdoe_8", "~~~~~~~~delete url and close stream ,starting...........");
                    fos.close();
                    bis.close();
                    is.close();
                    AppLogger.error("jdoe_8", "~~~~~~~~close stream,end!");
                    return false;
                }
                
               
                downloadedCount += count;
                downloadedBytes += count;

                AppLogger.error("jdoe", "Read InputStream count is " + count);
                AppLogger.error("jdoe", "downloadedCounts is " + downloadedCount);
                AppLogger.error("jdoe", "filetotal is " + totalSize);
                long now = System.currentTimeMillis();
                
                // Bytes per millisecond since the interval started, e.g. 102400 bytes in 800 ms
                // gives 128.0.
                double speed = (double)downloadedBytes/(now-intervalStart);
                
                if (speed > 0){
                    speed = roundToTwoDecimals(speed);
                }
                String speedText = String.valueOf(speed);
                AppLogger.error("jdoe", "speed " + speedText);
                AppLogger.error("jdoe", "totalsize " + totalSize);
                AppLogger.error("jdoe", "downloadsize " + downloadedCount);
                downloadData.speed = speedText;
                
                // For fascicles totalSize is one part's length, so it is not copied into
                // downloadData.totalSize.
                if(downloadType != DownloadAction.DOWNLOAD_START_FASCICLE){
                    downloadData.totalSize = String.valueOf(totalSize);
                }
                if (downloadType == DownloadAction.DOWNLOAD_UPDATE)
                {
                    saveDownloadProgress(downloadedCount);
                    downloadData.filePath = StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/" + fname;

                }
                else
                {
                    downloadData.filePath = StorageUtils.getBooksDir() + fname;
                }
                // Per-part progress goes into the matching FascicleData, while
                // downloadData.downloadedSize grows by count to sum all parts.
                if(downloadType == DownloadAction.DOWNLOAD_START_FASCICLE){
                    updateFascicleProgress(url, downloadedCount, downloadData.status);
                    downloadData.downloadedSize += count;
                }else{
                    downloadData.downloadedSize = (int) downloadedCount;
                }
                // Called for every buffer, so startCount keeps rising while the download runs.
                setDownloadStatus(DownloadState.DOWNLOAD_STARTING);
                
                AppLogger.error("HttpDownloadQueue", "callback service ");
                downloadRequest.setDownloadData(downloadData);
                
                // report progress after every 102400 bytes
                if (downloadedBytes > 102400L)
                {
                    // After a report the interval restarts, so the next speed covers only the
                    // bytes read since this report.
                    if(downloadType == DownloadAction.DOWNLOAD_START_FASCICLE){
                        updateFascicleProgress(url, downloadedCount, downloadData.status);
                    }
                    downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                    downloadRequest.setDownloadData(downloadData);
                    intervalStart = System.currentTimeMillis();
                    downloadedBytes = 0;
                    if(downloadType != DownloadAction.DOWNLOAD_START_FASCICLE){
                        sendRequestMessage(downloadRequest);
                    } else{
                        // Fascicle reports send clones, so the queued message holds a snapshot
                        // that later buffers do not change.
                        downloadContent request = null;
                        DownloadData dataCopy = null;
                        try
                        {
                            request = (downloadContent) this.downloadRequest
                                    .clone();
                            dataCopy = (DownloadData) this.downloadData.clone();
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                        request.setDownloadData(dataCopy);
                        sendRequestMessage((NativeRequest) request);

                    }
                }
            }
        }
        finally 
        {
            // Close failures are logged but do not change the result.
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
                if (bis != null)
                {
                    bis.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {

                e.printStackTrace();
                String error = ModuleCodes.moduleCode03 + (ModuleCodes.errorBase3 + 7005);
                
                ErrorInfo errorInfo = new ErrorInfo("Service", error, null);
                
                TrackLogger.getInstance().error(HttpStorageUtils.getContext(), errorInfo, null, e);
            }
        }

        
        // Saves the final offset so the next startDownload for the update resumes from it.
        if (downloadType == DownloadAction.DOWNLOAD_UPDATE)
        {
            saveDownloadProgress(downloadedCount);
        }
        // More remains, so the same request is posted at the front of the queue with what set to
        // the download id. It runs before other queued downloads, and DOWNLOAD_PAUSE and
        // DOWNLOAD_DELETE can find it with hasMessages and removeMessages.
        if (downloadedCount < totalSize)
        {
            Message msg = new Message();

            msg.what = downloadData.id;
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", downloadRequest);
            msg.setData(bundle);
            workerHandler.sendMessageAtFrontOfQueue(msg);

        }
        else if (downloadedCount == totalSize)
        {
            if(downloadType == DownloadAction.DOWNLOAD_START_FASCICLE){
            }
            downloadData.status = DownloadState.DOWNLOAD_FINISH.ordinal();
            finishDownload();
        }

        return flag;
    }
    
    /**
     * Marks the current file finished and tidies up by type. Returns true only when another
     * fascicle part was queued.
     */
    private boolean finishDownload(){
        boolean flag = false;
        if (downloadType == DownloadAction.DOWNLOAD_UPDATE)
        {
            // A finished update drops its stored offset and deletes the config file, so the next
            // update starts from 0.
            configProps.clear();
            final String f = configFile.getPath();
            HttpStorageUtils.deleteLocalFile(f);
        }
        setDownloadStatus(DownloadState.DOWNLOAD_FINISH);

        if(downloadType == DownloadAction.DOWNLOAD_START_FASCICLE){
            flag = true;
            AppLogger.error("jdoe_3", "download fascicle completed,updateDB");
            // Reset before getCurrentFascicleUrl, which loads the next part's offset and size.
            downloadedSize = 0;
            String nextUrl = getCurrentFascicleUrl();
            downloadContent request = null;
            DownloadData dataCopy = null;
            try
            {
                // The cloned request carries a copy of the data marked DOWNLOAD_STARTING, posted
                // at the front so the next part starts before other queued downloads.
                request = (downloadContent) downloadRequest.clone();
                dataCopy = (DownloadData) downloadData.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            request.setDownloadData(dataCopy);
            if (nextUrl != null)
            {
                dataCopy.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("download", request);
                msg.setData(bundle);
                workerHandler.sendMessageAtFrontOfQueue(msg);
                downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
            }else{
                flag = false;
            }
        }else{
        // Non-fascicle downloads clear totalSize so the next download does not start from a stale
        // total.
        totalSize = 0;
        }
        return flag;
    }
    
    /**
     * Consumes a single pause request but leaves pauseAllRequested set. When either stops the
     * download, its URL is removed from downloadList.
     */
    private boolean isPaused()
    {
        boolean flag = true;
        if (pauseRequested) {
            flag = true;
            pauseRequested = false;
        }else{
            flag = false;
        }
        // a pending pause-all (set by DOWNLOAD_ALL_PAUSE until its 999999 message) stops it too
        if(pauseAllRequested){
            flag = true;
        }

        if (flag)
        {
            removeFromDownloadList(downloadData.url);
        }
        return flag;
    }
    
    /**
     * Consumes the delete flag, so only the loop that sees it stops.
     */
    final boolean isDeleteRequested(){
        boolean flag = false;
        if(deleteRequested){
            flag = true;
            deleteRequested = false;
            AppLogger.error("jdoe_9", "isDelete method FLAG is true  "+downloadData.id);
        }else{
            AppLogger.error("jdoe_9", "isDelete method FLAG is false  "+downloadData.id);
        }
        return flag;
    }
    
    /**
     * Posts an empty message with what 999999 to the worker handler.
     */
    private void sendPauseAllMessage(){
        workerHandler.sendEmptyMessage(999999);
    }
    
    /**
     * Creates the properties object if needed. On first use it creates an empty config file;
     * otherwise it loads the existing file. Failures are logged and leave the properties empty.
     */
    private void loadConfig()
    {
        if (configProps == null)
        {
            configProps = new Properties();
        }

        configFile = new File(StorageUtils.getExternalStoragePath() + "/Reader_beldetix/Books/"
                + "_update.cfg");
        if (!configFile.exists())
        {
            try
            {
                configFile.createNewFile();
            }
            catch (IOException e)
            {

                e.printStackTrace();
                String error = ModuleCodes.moduleCode03 + (ModuleCodes.errorBase3 + 7005);
                
                ErrorInfo errorInfo = new ErrorInfo("Service", error, null);
                
                TrackLogger.getInstance().error(HttpStorageUtils.getContext(), errorInfo, null, e);
            }
        }
        else
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(configFile);
                configProps.load(in);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {

                e.printStackTrace();
                String error = ModuleCodes.moduleCode03 + (ModuleCodes.errorBase3 + 7005);
                
                ErrorInfo errorInfo = new ErrorInfo("Service", error, null);
                
                TrackLogger.getInstance().error(HttpStorageUtils.getContext(), errorInfo, null, e);
            }
            finally
            {
                FileUtils.closeQuietly(in);
            }
        }
    }

    /**
     * Entry point, called with each request and the Handler that receives replies. For
     * downloadContent requests it chooses, from the action, to reply at once, set a pause or
     * delete flag, or queue the request.
     */
    public void downloadHttpContent(final NativeRequest request, final Handler handler)
    {

        downloadContent contentRequest = null;
        Message msgNew = null;
        callbackHandler = handler;
        if (request instanceof downloadContent)
        {
            contentRequest = (downloadContent) request;
        }

        if (contentRequest != null)
        {
            final DownloadAction type = contentRequest.getRequestMsgType();
            final String requestUrl = contentRequest.getRequestURL();
            final DownloadData data = contentRequest.getDownloadData();
            boolean isExist = false; 
            if (data != null)
            {
                // True when a message with this id is still waiting on the worker queue, i.e. the
                // download is queued or between two blocks.
                isExist = workerHandler.hasMessages(data.id);
            }
            String newFlag = null;
            String oldFlag = null;
            switch (type)
            {
                case DOWNLOAD_START:
                    newFlag = data.versionFlag;
                    String isnewestFasc = data.newestFlag;
                    // A start for the current content only downloads again when the stored
                    // versionFlag differs from the new one, e.g. stored "2" and new "3". A
                    // matching flag, or newestFlag "1", just reports the current data.
                    if(this.downloadData != null && data.contentId.equals(this.downloadData.contentId)){
                     // to update newest fascicle information
                        if("1".equals(isnewestFasc)){
                            contentRequest.setDownloadData(this.downloadData);
                            this.notifyCallback(contentRequest);
                            return;
                        }
                        oldFlag = (this.downloadData!=null)?this.downloadData.versionFlag:null;
                        if(oldFlag != null && (newFlag == null||!(newFlag.equals(this.downloadData.versionFlag)))){}
                        else{
                            contentRequest.setDownloadData(this.downloadData);
                            this.notifyCallback(contentRequest);
                            return;
                        }
                    }else if(isExist){
                        return;
                    }
                    // Every start that gets this far is marked DOWNLOAD_WAIT, since a list size is
                    // never negative.
                    if(downloadList.size() >= 0){
                        data.status = DownloadState.DOWNLOAD_WAIT.ordinal();
                    }
                    break;
                case DOWNLOAD_START_FASCICLE:
                    newFlag = data.versionFlag;
                    String newestFasc = data.newestFlag;
                    // Unlike DOWNLOAD_START, a queued message with the same id is handled like the
                    // current content.
                    if(isExist || (this.downloadData != null && data.contentId.equals(this.downloadData.contentId))){
                        // to update newest fascicle information
                           if("1".equals(newestFasc)){
                               contentRequest.setDownloadData(this.downloadData);
                               this.notifyCallback(contentRequest);
                               return;
                           }
                           oldFlag = (this.downloadData!=null)?this.downloadData.versionFlag:null;
                           if(oldFlag != null && (newFlag == null||!(newFlag.equals(this.downloadData.versionFlag)))){}
                           else{
                               contentRequest.setDownloadData(this.downloadData);
                               this.notifyCallback(contentRequest);
                               return;
                           }
                       }
                    // A fascicle request waits only when other URLs are already listed.
                    if(downloadList.size() > 0){
                            data.status = DownloadState.DOWNLOAD_WAIT.ordinal();
                    }
                    break;
                case DOWNLOAD_PAUSE:
                    AppLogger.error("jdoe_2", "httpDownloadQueue downloadHttpContent method ,pause case");
                    AppLogger.error("jdoe_2","downloadurl is "+requestUrl);
                    AppLogger.error("jdoe_2","DownloadData URL is "+data.url);
                    AppLogger.error("jdoe_11","at DownloadQueue data total is "+ data.totalSize);
                    // Set before the check, so both the immediate reply and the running loop's
                    // report carry the paused state.
                    data.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
                    isExist = workerHandler.hasMessages(data.id);
                    AppLogger.error("jdoe_9", "_data ID is " + data.id+" isExist"+isExist);
                    if(isExist){
                        // still queued: drop it and report the paused state
                        workerHandler.removeMessages(data.id);
                        contentRequest.setDownloadData(data);
                        this.notifyCallback(contentRequest);
                        return;
                    }else{
                        // already running: flag the worker loop to pause
                        pauseRequested = true;
                        // Posts an empty message with what 777777 to the worker handler after
                        // setting the flag.
                        workerHandler.sendEmptyMessage(777777);
                        return;
                    }
                case DOWNLOAD_DELETE:
                    // data.status must be a valid DownloadState ordinal, or indexing values()
                    // throws.
                    AppLogger.error("jdoe_7", "delete book status is "+DownloadState.values()[data.status].toString());
                    AppLogger.error("jdoe_7", "url is "+requestUrl);
                    // A queued download is cancelled by removing its message; a running one is
                    // stopped through deleteRequested. No reply is sent here in either case.
                    if (isExist)
                    {
                        workerHandler.removeMessages(data.id);
                        AppLogger.error("jdoe_9", "_data ID is " + data.id+" isExist "+isExist);
                    }else{
                        AppLogger.error("jdoe_9", "_data ID is " + data.id+" isExist "+isExist);
                        deleteRequested = true;
                        workerHandler.sendEmptyMessage(888888);
                    }
                    return;
                case DOWNLOAD_ALL_PAUSE:
                    // Sets the flag before posting the 999999 message, so any read loop already
                    // running stops at its next check.
                    pauseAllRequested = true;
                    sendPauseAllMessage();
                    return;
                case DOWNLOAD_UPDATE:
                    // Deletes an earlier package with the same hash-based name and clears the
                    // in-memory progress before the update is queued.
                    String apkName = HttpStorageUtils.hashOf(data.url) + ".apk";
                    File f = new File(StorageUtils.getBooksDir() + "/" + apkName);
                    if (f.exists())
                    {
                        f.delete();
                    }
                    data.status = DownloadState.DOWNLOAD_STARTING.ordinal();
                    if (configProps != null)
                    {
                        configProps.clear();
                    }
                    break;
                default:
                    break;
            }
            // Common tail for queued actions: record the URL, reply with the current status, then
            // post the request with what set to the id so hasMessages and removeMessages can find
            // it.
            contentRequest.setDownloadData(data);
            this.addToDownloadList(data.url);
            this.sendRequestMessage(contentRequest);
            msgNew = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", contentRequest);
            msgNew.setData(bundle);
            AppLogger.error("jdoe_9", "enqueue msg what is " + data.id);
            msgNew.what = data.id;

        }
        workerHandler.sendMessage(msgNew);

    }

}
