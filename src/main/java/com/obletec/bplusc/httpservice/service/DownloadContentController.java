/*
 * Runs content downloads and the ordering that can come before them, through one controller
 * instance that lives as long as the process. A screen passes a request bundle to startDownload.
 * The controller checks the network and free space, then reads DownloadType and sends a cloned
 * snapshot of the first queued item, or the list of chapter ids, to a presenter that replies on
 * this controller's own handler. Ordering goes through initRequestParams, which fills the counter,
 * SIM hash and stoken fields, and then requestProductInfo, which sends them. The static helpers
 * near the end take the controller as an argument so that code in the same package can reach its
 * private steps. currentData, dataList, requestBundle, the dialogs and the one-shot flags are
 * shared by all these steps, so each new start replaces what the previous request left behind.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.download.DownloadService;
import com.obletec.bplusc.httpservice.download.DownloadBehaviour;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.AuthResult;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.BatchDownloadChapterPresenter;
import com.obletec.bplusc.presenter.BatchDownloadFasciclePresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Only one instance exists: the constructor is private, and getInstance creates the object on the
 * first call and returns it after that.
 */
public class DownloadContentController {
    /**
     * Filled on the first getInstance call. No shown code sets it back to null.
     */
    public static DownloadContentController instance = null;
    /**
     * Static, so every caller sees one value. setDownloading writes it and isDownloading reads it.
     */
    static boolean downloadRunning = false;
    /**
     * Static and replaced by every non-null context passed to getInstance, so toasts, dialogs and
     * activity starts use the most recent caller's context.
     */
    static Context context;
    /**
     * Created lazily by whichever start, check or lookup runs first. deleteDownloadRecord and
     * deletePresetBook do not create it themselves.
     */
    DatabaseHelper dbHelper;
    /**
     * Presenters post their replies here. Its Callback is the DownloadContentHandler built around
     * this controller in the constructor.
     */
    Handler handler;
    boolean hasUnfinishedTasks;
    public LoginCallback2 loginCallback;
    LoadingDialog loadingDialog;
    DownloadContentPresenter downloadPresenter;
    /**
     * Defaults "-99" and "-1" come from the constructor. Both go to the product page unchanged.
     */
    private String pageId;
    private String blockId;
    String contentType;
    String contentId;
    private String chapterId;
    private String fascicleId;
    /**
     * openChapterProductPage sets both from the ContentProductInfo reply. requestProductInfo sends
     * productCode as "productId".
     */
    String productKey;
    private String productCode;
    private String catalogId;
    /**
     * countValue, counter, simSerial and stoken are filled by initRequestParams and read by
     * requestProductInfo. Calling requestProductInfo without that step sends whatever the last
     * order left.
     */
    private int countValue;
    private int counter;
    private String simSerial;
    private String stoken;
    int chapterCount;
    /**
     * Reused by the single-item and fascicle-batch paths and cleared before each use, so keys from
     * the last request do not leak into the next.
     */
    Bundle requestBundle;
    /**
     * True unless the request bundle sets is_have_ordered to false. It decides the start toast in
     * startFascicleDownload and is sent to every presenter as isHaveOrdered.
     */
    boolean haveOrdered;
    /**
     * Only the handler variant of startDownload sets this. The bundle-only variant leaves it as it
     * was. When it is non-null, results go to it as message 20, and presenters are told so through
     * isCloudHandler.
     */
    Handler callbackHandler;
    DownloadData currentData;
    /**
     * A one-shot switch. When a start method finds it false, it skips the loading dialog and sets
     * it back to true, so the skip lasts for a single call.
     */
    boolean needLoadingDialog;
    /**
     * Stays -1 until a request arrives. The values 1, 2 and 3 select the single, fascicle-batch
     * and chapter-batch paths.
     */
    int downloadType;
    /**
     * Filled by startBatchChapterDownload and passed to the product page as "bookId" and
     * "_chapters".
     */
    ArrayList chapterIds;
    String bookId;
    private DownloadContentPresenter imagePresenter;
    private Bundle imageBundle;
    private SubscribeContentPresenter subscribePresenter;
    private BatchDownloadFasciclePresenter fascicleDownloadPresenter;
    private String authType;
    private ArrayList dataList;
    private Handler.Callback handlerCallback;
    int queuedCount;
    int addedCount;
    ReaderDialog messageDialog;
    int downloadingCount;
    /**
     * Consumed by whichever start method runs next, which sends its ordinal (or -1) and clears it,
     * so a behaviour applies to one request only.
     */
    private DownloadBehaviour userBehaviour;
    /** The msg.what of the last response, which tells a later login what to resume. */
    int lastMessageWhat;
    /** Set by a login that came back; the next one clears it again. */
    boolean resendPending;
    /** The service start running for the current download, if any. */
    DownloadService downloadTask;
    
    /**
     * Sets the defaults that the fields' declarations leave out and wires the login callback and
     * the response handler to this instance.
     */
    private DownloadContentController() {
        pageId = "-99";
        blockId = "-1";
        haveOrdered = true;
        needLoadingDialog = true;
        downloadType = -1;
        chapterIds = null;
        bookId = null;
        loginCallback = new ControllerStateTask(this);

        handlerCallback = new DownloadContentHandler(this);
        
        
        // A Handler built without a Looper binds to the calling thread's Looper, so the first
        // getInstance call has to come from a thread that has one.
        handler = new Handler(handlerCallback);
    }
    
    /**
     * 通过HashMap创建downloadData对象
     * @param info HashMap
     * @param type Integer 下载内容类型
     * @return DownloadContentData
     */
    public  static DownloadData createDownloadData(HashMap info, int type) {
        // Returns null when type is neither 1 nor 2, because contentType then stays null. Type 2
        // always yields a book-type item ("1") without chapter fields.
        DownloadData currentData = new DownloadData();
        currentData.contentId = (String) info.get("contentID");
        
        String authorName = (String) info.get("authorName");
        String catalogId = (String) info.get("catalogId");
        String contentName = (String) info.get("contentName");
        if (contentName == null) {
            contentName = "";
        }
        String bigLogo = (String) info.get("bigLogo");
        // Integer.parseInt throws NumberFormatException when "chargeMode" is missing or not
        // numeric, so the map must always carry it.
        currentData.chargeMode = Integer.parseInt((String) info.get("chargeMode"));
        
        switch (type) {
        case 1:
            currentData.contentType = (String) info.get("contentType");
            currentData.transactionId = (String) info.get("transactionId");
            // 具体书籍的章节ID
            switch (StringUtils.toInt(currentData.contentType)) {
            // Only content types 2 and 5 address a single chapter and copy chapterID and
            // chapterName. Every other type clears chapterId.
            case 2:
            case 5:
                currentData.chapterId = (String) info.get("chapterID");
                currentData.chapterName = (String) info.get("chapterName");
                break;
            default:
                currentData.chapterId = null;
                break;
            }
            currentData.description = (String) info.get("description");
            break;
        case 2:
        	currentData.contentType = "1";
        	break;
        default:
            break;
        }
        
        // A null contentType here means the type argument matched neither case, so the caller gets
        // null instead of a half-filled item.
        if (currentData.contentType == null) {
            currentData = null;
        } else {
            // The display name joins the content name, chapter name and author. For example,
            // contentName "A", chapterName "Ch1" and authorName "B" give "A Ch1  ( B )", and a
            // null chapterName and author leave just "A".
            String displayName = contentName;
            // 内容名(视频、音频、书籍)
            if (currentData.chapterName != null) {
                displayName = displayName + " "
                        + currentData.chapterName;
            }
            if (authorName != null) {
                displayName = displayName + "  ( " + authorName
                        + " )";
            }
            currentData.displayName = displayName;
            
            currentData.progress = 0;
            
            currentData.contentName = contentName;
            
            // 封面小图片地址
            currentData.smallLogo = bigLogo;
            // 封面大图片地址
            currentData.bigLogo = bigLogo;
			/* 目录id */
            currentData.catalogId = catalogId;
        }
        return currentData;
    }
    
    /**
     * Synchronized, so concurrent first calls cannot create two controllers. A null context keeps
     * the one stored earlier instead of clearing it.
     */
    public static synchronized DownloadContentController getInstance(
            Context context) {
        if (context != null) {
        	DownloadContentController.context = context;
        }
        if (instance == null) {
            instance = new DownloadContentController();
        }
        return instance;
    }
    
    
    // 将下载的结果传递给上层界面
    private void sendDownloadResult(DownloadData data, boolean success) {
        // The receiver reads the keys "success" and "downloadData" from message what 20. With no
        // callback handler set, nothing is sent and the result is dropped.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putSerializable("downloadData", data);
        message.what = 20;
        message.setData(bundle);
        if (callbackHandler != null) {
            callbackHandler.sendMessage(message);
        }
    }
    
    // 异步启动下载服务
    private void startDownloadService(String contentId, String chapterId,
            String downloadType) {
        // The service is kept in downloadTask before start() so that cancelDownloads can stop it.
        // If the constructor throws, the exception is printed and downloadTask keeps its previous
        // value.
        try {
            DownloadService service = new DownloadService(
                    contentId, chapterId, downloadType);
            downloadTask = service;
            service.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 期刊下载服务
    private void startFascicleDownload(String contentID, List fascicles,
            DownloadData data) {
        // Notifies the presenter first, then shows the optional toast, then starts the service.
        // Any exception, such as a non-numeric size, is printed and stops the later steps.
        try {
            // The fascicle list and total size are set on the clone, so the fields of data itself
            // stay unchanged.
            DownloadData currentData = (DownloadData) data.clone();
            currentData.fascicles = currentData.fascicleList = fascicles;
            downloadPresenter = new DownloadContentPresenter(
                    context, handler,
                    DownloadAction.DOWNLOAD_START_FASCICLE);
            FascicleData fascicle;
            // The ids keep the list's order, so index i of fasciclesIds matches fascicles.get(i).
            String[] fasciclesIds = new String[fascicles.size()];
            long fascicleSize;
            long totalFascicleSize = 0l;
            for (int i = 0; i < fascicles.size(); i++) {
                fascicle = (FascicleData) fascicles.get(i);
                fasciclesIds[i] = fascicle.fascicleId;
                // A null or empty size counts as 0. For sizes "100", "" and null, the total is
                // 100, and a non-numeric size throws NumberFormatException.
                fascicleSize = (fascicle.size == null || ""
                        .equals(fascicle.size)) ? 0l : Long.parseLong(fascicle.size);
                totalFascicleSize += fascicleSize;
            }
            
            currentData.totalSize = String.valueOf(totalFascicleSize);
            
            Bundle bundle = new Bundle();
            bundle.putSerializable("downloadData", currentData);
            downloadPresenter.sendWithArgs(bundle);
            
            if (haveOrdered) {
                Toast.makeText(context,
                        context.getString(R.string.book_downloading_start),
                        Toast.LENGTH_SHORT).show();
            }
            DownloadService service = new DownloadService(
                    contentID, fasciclesIds);
            downloadTask = service;
            service.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Static and set from outside. downloadFascicle reads it to choose between the "downloading"
     * and "already downloaded" messages.
     */
    private static boolean downloadFlag = false;
    
    public static void setDownloadFlag(boolean downloadFlag) {
        DownloadContentController.downloadFlag = downloadFlag;
    }
    
    /**
     * Needs currentData to be set, since the intent reads its ids and chargeMode. requestTag, the
     * message's what, becomes REQUEST_TAG. The method always returns true.
     */
    private boolean openChapterProductPage(int requestTag, Object obj) {
        ContentProductInfo contentProductInfo = (ContentProductInfo) obj;
        productKey = contentProductInfo.getProductKey();
        productCode = contentProductInfo.getProductCode();
        
        Intent intent = new Intent(context, ChapterProductRichInfo.class);
        intent.putExtra("CONTENT_ID_TAG",
                currentData.contentId);
        intent.putExtra("CHAPTER_ID_TAG",
                currentData.chapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "4");
        intent.putExtra("downloadType",contentType);
        intent.putExtra("REQUEST_TAG", requestTag);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("CONTENT_PRODUCT_INFO", contentProductInfo);
        intent.putExtra("CHARGEMODE",
                String.valueOf(currentData.chargeMode));
        intent.putExtra("_type", downloadType);
        intent.putExtra("bookId", bookId);
        intent.putExtra("_chapters", chapterIds);
        // From LocalMainActivity the page is started for a result with request code 15. Any other
        // context starts it in a new task, because starting an activity from a non-Activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof LocalMainActivity) {
            ((LocalMainActivity) context).startActivityForResult(intent,
                    15);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }
    
    /**
     * @description 检测当前书籍或章节是否已经在下载中，true,则已经在下载了，不可再次下载。
     */
    private boolean checkAlreadyDownloading(String contentId,
            String chapterId, int downLoadType) {
        
        String selection = null;
        String[] selectionArgs = null;
        // Types 2 and 5 match on the content id and the chapter, any other type on the content id.
        switch (downLoadType) {
        case 1:
            selection = "download.content_id= ?";
            selectionArgs = new String[] { contentId };
            break;
        case 2:
        case 5:
            selection = "download.content_id= ? and chapter_id= ?";
            selectionArgs = new String[] { contentId, chapterId };
            break;
            
        case 3:
            selection = "download.content_id= ?";
            selectionArgs = new String[] { contentId };
            break;
        case 7:
        default:
            selection = "download.content_id= ?";
            selectionArgs = new String[] { contentId };
        }
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        DownloadData data = null;
        // Only the first row of the result is looked at, so several rows for the same content are
        // judged by one of them.
        List list = dbHelper.query(selection, selectionArgs, null);
        if (list != null && list.size() > 0) {
            data = (DownloadData) list.get(0);
        }
        // Only the first matching row is checked; a stored row that is starting or waiting counts
        // as downloading. A row whose localPath contains "pre" is a preset book: its file and
        // records are removed, and false is returned so the book can be fetched again.
        if (data != null && data.fromDatabase) {
            if (data.localPath != null && data.localPath.contains("pre")) {
                // 预置的书，需要删除本地文件及记录
                deletePresetBook(data);
                return false;
            }
            // State is stored as an int, so it is compared with the enum ordinals. A stored row in
            // any other state, such as a finished one, returns false and lets the new request go
            // on.
            return data.state == DownloadState.DOWNLOAD_STARTING.ordinal() || data.state == DownloadState.DOWNLOAD_WAIT.ordinal();
        }
        return false;
    }
    
    /**
     * 
     * @param contentId
     * @param fascicleId
     * @return 如果fascicleId为空，默认为true.
     */
    private boolean isFascicleDownloaded(String contentId,
            String fascicleId, boolean fromDatabase) {
    	// Returns true for an empty fascicleId and false when no record exists or the record is
    	// not from the database. For a matching fascicle, a null path gives true; an existing file
    	// gives true only if its state is 3; a missing file deletes that fascicle's record and
    	// gives false. No match gives false.
    	boolean result = true;
        if (!StringUtils.isEmpty(fascicleId)) {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }
            DownloadData downloadData = dbHelper.getByContentId(contentId);
            result = false;
            if (downloadData != null) {
                if (!fromDatabase) {
                    return false;
                }
                Iterator iter = downloadData.fascicles.iterator();
                FascicleData fascicle;
                while (iter.hasNext()) {
                    fascicle = (FascicleData) iter.next();
                    if (fascicle.fascicleId != null
                            && fascicle.fascicleId.equals(fascicleId)) {
                        String path = fascicle.localPath;
                        if (path != null) {
                            // 文件存在，才返回真，否则删除数据库记录
                            if (new File(path).exists()) {
                                return fascicle.state == 3;
                            }
                            dbHelper.deleteFascicle(contentId, fascicleId);
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return result;
    }
    
    // 删除预置书籍的本地文件及数据库记录
    final void deletePresetBook(DownloadData data) {
        // The file goes first and then both kinds of record. The item's downloadState and progress
        // are reset to 0 on the object too, so a caller that keeps it sees a fresh item.
        boolean fileDeleted = HttpStorageUtils.deleteLocalFile(data.localPath);
        data.downloadState = 0;
        data.progress = 0;
        int deletedRows = dbHelper.delete("content_id = ?", new String[]{data.contentId});
        dbHelper.deleteByContentId(data.contentId);
        // Logs only when the file could not be deleted or the row delete returned -1. The
        // parenthesised sum is evaluated before it is joined with the module code.
        if (!fileDeleted || deletedRows == -1) {
            String errorCode = ModuleCodes.moduleCode03 + (ModuleCodes.errorBase3 + 7002);
            StringBuilder eventDesc = new StringBuilder();
            eventDesc.append("DownloadContentController.deletePresetBook");
            eventDesc.append(" entered: ");
            eventDesc.append("localPath = ").append(data.localPath).append(", ");
            eventDesc.append("contentID = ").append(data.contentId);
            TrackLogger.getInstance().debug(
                    HttpStorageUtils.getContext(),
                    new ErrorInfo("Service", errorCode, null), null, eventDesc.toString());
        }
    }

    private void startGeneralizationDownload() {
        // Only the first item of dataList is requested. Other items in the list are not sent by
        // this path.
        currentData = (DownloadData) dataList.get(0);
        if (needLoadingDialog) {
            showLoadingDialog();
        } else {
            needLoadingDialog = true;
        }
        downloadPresenter = new DownloadContentPresenter(context,
                handler, DownloadAction.GENERALIZATION_HTTP);
        
        if (requestBundle != null) {
            // The shared bundle is cleared, not replaced, so any reference an earlier presenter
            // kept to it sees these new keys.
            requestBundle.clear();
        } else {
            requestBundle = new Bundle();
        }
        DownloadData  snapshot = null ;
        try {
            // The snapshot is the object that is sent, so later changes to currentData do not
            // reach the presenter. If cloning fails, a null snapshot is sent.
            snapshot =  (DownloadData)currentData.clone() ;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The listen-book quality preference is sent as text with every single-item request.
        String voiceCodeRate = String.valueOf(ReaderPreferences.getListenbookDownloadQuility());
        requestBundle.putString("voiceCodeRate", voiceCodeRate);
        requestBundle.putSerializable("downloadData", snapshot);
        DownloadBehaviour behaviour = userBehaviour;
        userBehaviour = null;
        int ord = behaviour == null ? -1 : behaviour.ordinal();
        requestBundle.putInt("user_behaviour", ord);
        requestBundle.putBoolean("isHaveOrdered", haveOrdered);
        requestBundle.putBoolean("isCloudHandler", callbackHandler != null);
        downloadPresenter.sendWithArgs(requestBundle);
    }
    
    final void startBatchFascicleDownload() {
        // Follows the same steps as startGeneralizationDownload, but sends the first item's
        // content id on its own as well, for the batch fascicle presenter.
        currentData = (DownloadData) dataList.get(0);
        if (needLoadingDialog) {
            showLoadingDialog();
        } else {
            needLoadingDialog = true;
        }
        fascicleDownloadPresenter = new BatchDownloadFasciclePresenter(context, handler);
        if (requestBundle != null) {
            requestBundle.clear();
        } else {
            requestBundle = new Bundle();
        }
        DownloadData snapshot = null;
        try {
			snapshot = (DownloadData) currentData.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
        requestBundle.putString("contentId", snapshot.contentId);
        requestBundle.putSerializable("downloadData", snapshot);
        DownloadBehaviour behaviour = userBehaviour;
        userBehaviour = null;
        int ord = behaviour == null ? -1 : behaviour.ordinal();
        requestBundle.putInt("user_behaviour", ord);
        requestBundle.putBoolean("isHaveOrdered", haveOrdered);
        requestBundle.putBoolean("isCloudHandler", callbackHandler != null);
        fascicleDownloadPresenter.sendWithArgs(requestBundle);
    }
    
    final boolean startBatchChapterDownload() {
    	// Splits the list into chapters that are already being fetched, which only get a toast,
    	// and new chapter ids, which are sent in one batch request. If nothing new remains, the
    	// dialog is closed before returning.
    	if (needLoadingDialog) {
    		showLoadingDialog();
    	} else {
    		needLoadingDialog = true;
    	}
    	// This local int shadows the String field contentType, which the loop below overwrites
    	// with each item's value and which ends up holding the last item's type.
    	int contentType;
        bookId = null;
        chapterIds = new ArrayList();
        String chapterId = null;
        downloadingCount = 0;
        for (DownloadData item : (ArrayList<DownloadData>) dataList) {
            // bookId is taken from the first item only, so every item in the batch is treated as a
            // chapter of that book.
            if (bookId == null) {
                bookId = item.contentId;
            }
            chapterId = item.chapterId;
            this.contentType = item.contentType;
            // Integer.parseInt throws on a non-numeric type. Items with an empty or null type skip
            // the check and are always queued.
            if (this.contentType != null && !"".equals(this.contentType) && checkAlreadyDownloading(item.contentId, item.chapterId, Integer.parseInt(this.contentType))) {
                if (this.contentType != null && !"".equals(this.contentType)) {
                    contentType = Integer.parseInt(this.contentType);
                    // Type 7 shows a general newspaper toast and is not counted. Other types name
                    // the chapter and add one to downloadingCount.
                    if (contentType == 7) {
                    	
                    	Toast.makeText(context, context.getString(R.string.newspaper_downloading), Toast.LENGTH_SHORT).show();
                        
                    } else {
                    	Toast.makeText(context, item.chapterName + " " + context.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
                        downloadingCount ++;
                    }
                }
            } else {
                chapterIds.add(chapterId);
            }
        }
        
        if (chapterIds.size() <= 0) {
        	dismissLoadingDialog();
        	return false;
        }
        BatchDownloadChapterPresenter batchDownloadchapterPresenter = new BatchDownloadChapterPresenter (context, handler);
        Bundle data = new Bundle();
        data.putString("bookId", bookId);
        data.putSerializable("chapterId", chapterIds);
        DownloadBehaviour behaviour = userBehaviour;
        userBehaviour = null;
        int ord = behaviour == null ? -1 : behaviour.ordinal();
        data.putInt("user_behaviour", ord);
        data.putString("voiceCodeRate", String.valueOf(ReaderPreferences.getListenbookDownloadQuility()));
        // The whole list travels with the ids, including items that were skipped above as already
        // downloading.
        data.putSerializable("datas", dataList);
        data.putBoolean("isHaveOrdered", haveOrdered);
        data.putBoolean("isCloudHandler", this.callbackHandler != null);
        batchDownloadchapterPresenter.sendWithArgs(data);
        return false;
    } 
    
    
   

    
    final void initRequestParams() {
        // With no chapter and authType "2" or "3", the whole book is ordered: chapterId becomes
        // "-1" and count -1. Otherwise the current chapterId is kept and count is 1. fascicleId is
        // always cleared.
        if (chapterId == null && authType != null && (authType.equalsIgnoreCase("2") || authType.equalsIgnoreCase("3"))) {
            // Login type 2 builds the stoken from the decrypted stored secret, type 5 from the
            // AuthResult password, and each increments the shared counter first. For example,
            // authType "2", a null chapterId and login type 5 give chapterId "-1", count -1 and
            // the next counter value.
            if (LoginModel.getInstance(context).getLoginType() == 2) {
                chapterId = "-1";
                fascicleId = null;
                countValue = -1;
                counter = PhoneStateManager.getInstance(context).incrementCounter();
                simSerial =PhoneStateManager.getInstance(context)
                        .getCachedImsiHash();
                // 计算新的stoken
                stoken = PhoneStateManager.getInstance(context)
                        .buildCountedStoken(
                                PhoneStateManager.getInstance(context)
                                        .getDecryptedStored(), counter);
            } else if (LoginModel.getInstance(context).getLoginType() == 5) {
                chapterId = "-1";
                fascicleId = null;
                countValue = -1;
                counter = PhoneStateManager.getInstance(context).incrementCounter();
                simSerial = PhoneStateManager.getInstance(context).getCachedImsiHash();
                stoken = PhoneStateManager.getInstance(context).buildCountedStoken(AuthResult.getInstance().getPassword(), counter );
            } else {
                // Other login types send no SIM hash or stoken, with counter 0.
                chapterId = "-1";
                fascicleId = null;
                countValue = -1;
                counter = 0;
                simSerial = null;
                stoken = null;
            }
        } else {
            if (LoginModel.getInstance(context).getLoginType() == 2) {
                fascicleId = null;
                countValue = 1;
                counter = PhoneStateManager.getInstance(context).incrementCounter();
                simSerial =PhoneStateManager.getInstance(context)
                        .getCachedImsiHash();
                // 计算新的stoken
                stoken = PhoneStateManager.getInstance(context)
                        .buildCountedStoken(
                                PhoneStateManager.getInstance(context)
                                        .getDecryptedStored(), counter);
            } else if (LoginModel.getInstance(context).getLoginType() == 5) {
                fascicleId = null;
                countValue = 1;
                counter = PhoneStateManager.getInstance(context).incrementCounter();
                simSerial = PhoneStateManager.getInstance(context).getCachedImsiHash();
                stoken = PhoneStateManager.getInstance(context).buildCountedStoken(AuthResult.getInstance().getPassword(), counter );
            } else {
                fascicleId = null;
                countValue = 1;
                counter = 0;
                simSerial = null;
                stoken = null;
            }
        } 
        // The order request is sent at once with the values just set.
        requestProductInfo();
    }
    
    final void dismissLoadingDialog() {
    	// Dismisses only a dialog that is showing, but always drops the reference, so the next
    	// showLoadingDialog builds a new one.
    	if (this.loadingDialog != null && loadingDialog.isDialogShowing()) {
    		loadingDialog.dismissDialog();
    	}
    	loadingDialog = null;
    }
    
    public void startDownload(Bundle data) {
        // A missing is_have_ordered means ordered. This variant always shows the loading dialog
        // and does not touch userBehaviour or callbackHandler.
        haveOrdered = data.getBoolean("is_have_ordered", true);
        needLoadingDialog = true;
        currentData = new DownloadData();
        
        if (!NetworkManager.getInstance(context)
                .isNetworkAvailable()) {
            // The fallback context is taken only on this branch, so the toast has a context to
            // use.
            if (context == null) {
                context = HttpStorageUtils.getContext();
            }
            // 网络连接不可用的错误处理
            Toast.makeText(context,
                    ErrorMessages.getMessage("-2"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkStorageSpace()) {
            return;
        }
        contentType = data.getString("contentType");
        dataList = (ArrayList) data
                .getSerializable("datas");
        downloadType = data.getInt("DownloadType", -1);
        
       
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        
        
        // A DownloadType other than 1, 2 or 3 starts nothing, but the cover image request below is
        // still sent.
        switch (downloadType) {
        case 1:
            startGeneralizationDownload();
            break;
        case 2:
            startBatchFascicleDownload();
            break;
        case 3:
            startBatchChapterDownload();
            break;
        }
        String imageUrl = data.getString("imageUrl");
        if (imageUrl != null && !"".equals(imageUrl)) {
            // The image presenter gets no handler, so its reply does not come back to this
            // controller.
            imagePresenter = new DownloadContentPresenter(
                    context, null, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            imageBundle = new Bundle();
            imageBundle.putString("url", imageUrl);
            imagePresenter.sendWithArgs(imageBundle);
        }
    }
    
    public void startDownload(Bundle params, Handler handler) {
        // Once set, the callback handler stays for later bundle-only calls as well.
        callbackHandler = handler;
        haveOrdered = params.getBoolean("is_have_ordered", true);
        // getBoolean defaults to false, so a bundle without "is_have_dialog" turns the dialog off.
        // A flag that is already false is left false for the next start method to reset.
        if (needLoadingDialog) {
            needLoadingDialog = params.getBoolean("is_have_dialog");
        }
        currentData = new DownloadData();
        
        if (!NetworkManager.getInstance(context)
                .isNetworkAvailable()) {
            if (context == null) {
                context = HttpStorageUtils.getContext();
            }
            // 网络连接不可用的错误处理
            Toast.makeText(context,
                    ErrorMessages.getMessage("-2"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkStorageSpace()) {
            return;
        }
        contentType = params.getString("contentType");
        dataList = (ArrayList) params
                .getSerializable("datas");
        downloadType = params.getInt("DownloadType", -1);
        // The value is an index into DownloadBehaviour.values(). For example, 0 selects the first
        // constant, -1 means none, and an index past the end throws.
        int pos = params.getInt("user_behaviour", -1);
        if (pos != -1) {
            userBehaviour = DownloadBehaviour.values()[pos];
        } else {
            userBehaviour = null;
        }
       
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        
        
        switch (downloadType) {
        case 1:
            startGeneralizationDownload();
            break;
        case 2:
            startBatchFascicleDownload();
            break;
        case 3:
            startBatchChapterDownload();
            break;
        }
        String imageUrl = params.getString("imageUrl");
        if (imageUrl != null && !"".equals(imageUrl)) {
            imagePresenter = new DownloadContentPresenter(
                    context, null, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            imageBundle = new Bundle();
            imageBundle.putString("url", imageUrl);
            imagePresenter.sendWithArgs(imageBundle);
        }
    }
    
    public void downloadFascicle(DownloadData data) {
        // Only the first fascicle of the item is handled. currentData and contentId are replaced
        // before any check, so they point at this item even when the method returns early.
        currentData = data;
        contentId = data.contentId;
        FascicleData fascicle = data.fascicles.get(0);
        
        // A fascicle that counts as downloaded gets a toast and nothing else. downloadFlag decides
        // whether the toast says "downloading" or "already downloaded".
        if (isFascicleDownloaded(contentId, fascicle.fascicleId, data.fromDatabase)) {
            String message;
            if (downloadFlag) {
                message = context
                        .getString(R.string.book_downloading);
            } else {
                message = context
                        .getString(R.string.book_has_downloaded);
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        
        long fascicleSize = StringUtils
                .toLong(fascicle.size);
        
        // A missing URL, or a size that StringUtils.toLong turns into 0, stops the request with an
        // error toast.
        if (fascicle.downloadUrl == null || fascicleSize == 0) {
            Toast.makeText(context,
                    R.string.download_resources_error, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        
        if (this.currentData.fromDatabase) {
            // Integer.parseInt needs a numeric contentType here. Type 7 gets the newspaper start
            // message and every other type the book message.
            if (7 == Integer
                    .parseInt(data.contentType)) {
                Toast.makeText(
                        context,
                        context.getString(R.string.newspaper_downloading_start),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        context.getString(R.string.book_downloading_start),
                        Toast.LENGTH_SHORT).show();
            }
        }
        
        downloadPresenter = new DownloadContentPresenter(context,
                handler, DownloadAction.DOWNLOAD_START_FASCICLE);
        Bundle bundle = new Bundle();
        try {
            // If cloning fails, the bundle is sent without "downloadData".
            bundle.putSerializable("downloadData", (DownloadData) data.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        downloadPresenter.sendWithArgs(bundle);
        
        // 是否还有未完成的任务
        hasUnfinishedTasks = HttpStorageUtils.hasUnfinishedTasks();
        if (!hasUnfinishedTasks) {
        }
        // 非免费下载
        if (this.currentData.chargeMode != 0) {    
            startDownloadService(fascicle.fascicleId, null, currentData.contentType);
        }
    }
    
    /**
     * 弹出一个模态框
     * 
     * @param message
     *            框里的文字
     */
    public void showMessageDialog(String message) {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        // It cannot be cancelled and is closed only by its confirm button.
        if (messageDialog == null || !messageDialog.isShowing()) {
            messageDialog = new ReaderDialog(context, 0,
                    1);
            messageDialog.setMessage(message).setPositiveButton(R.string.button_confirm,
                    new DismissOnClickListener(this));
            messageDialog.setCancelable(false);
            messageDialog.show();
        }
    }
    
    /**
     * 检查存储空间是否够用
     * 
     * @return true: 继续处理; false: 中断处理;
     */
    public boolean checkStorageSpace() {
        // 检查存储空间是否够用
        String storageFullErrorMessage = context
                .getString(R.string.download_notenough_space);
        
        // The threshold is 5242880 when StorageUtils reports phone storage and 20971520 otherwise,
        // four times as much. For example, 4000000 free on phone storage is below 5242880, so the
        // dialog shows and false is returned.
        long minimalStorage = StorageUtils
                .isPhoneStorage() ? 5242880L : 20971520L;
        
        if (StorageUtils.getFreeSpace() < minimalStorage) {
            showMessageDialog(storageFullErrorMessage);
            return false;
        }
        return true;
    }
    
    public void requestProductInfo() {
        // Sends the fields that initRequestParams filled, with verifyCode always null. The encoded
        // user id goes in a header map under the x-obletec-msisdn name.
        subscribePresenter = new SubscribeContentPresenter(
                context, handler);
        Bundle bundle = new Bundle();
        bundle.putString("productId", productCode);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("fascicleId", fascicleId);
        bundle.putString("catalogId", catalogId);
        bundle.putInt("count", countValue);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simSerial);
        bundle.putString("stoken", stoken);
        bundle.putString("verifyCode", null);
        HashMap headers = new HashMap();
        headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
        bundle.putSerializable("hesders", headers);
        subscribePresenter.sendWithArgs(bundle);
    }
    
    public void deleteDownloadRecord(DownloadData data) {
        // The file is deleted first, then the row is deleted by its _id. dbHelper must already
        // exist, because this method does not create it.
        String path = data.localPath;
        int dataId = data.id;
        HttpStorageUtils.deleteLocalFile(path);
        String[] selectionArgs = { String.valueOf(dataId) };
        dbHelper.delete("_id= ?", selectionArgs);
    }
    
    public void showLoadingDialog() {
        // Does nothing while a dialog is held, so only one loading dialog exists at a time. The
        // dialog cannot be dismissed by the user, only through dismissLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, false);
            loadingDialog.setMessage(context.getString(R.string.boutique_reserve_progress_info));
            loadingDialog.setDismissible(false);
            loadingDialog.showDialog();
        }
    }
    
    public void showSessionError() {
        // When dismissStaleDialogs returns true, no new dialog is shown. Otherwise the new dialog
        // gets an EmptyResendCallback bound to this controller.
        if (SessionErrorDialog.dismissStaleDialogs(context))
            return;

        SessionErrorDialog errorDialog = new SessionErrorDialog(context);
        errorDialog.handleSessionError(true, "-1", new EmptyResendCallback(this));
    }
    
    // ---- the names the screens and the response handler use ----

    public static synchronized DownloadContentController instance(Context context) {
        // Each alias below passes straight to the method it wraps, so they all share one
        // behaviour.
        return getInstance(context);
    }

    public static DownloadData buildDownloadData(HashMap info, int type) {
        return createDownloadData(info, type);
    }

    public static DownloadData createDownloadItem(HashMap info, int type) {
        return createDownloadData(info, type);
    }

    public static DownloadData addDownloadItem(HashMap<String, String> info, int type) {
        return createDownloadData(info, type);
    }

    /** Whether a download is running; the notifications set it as downloads start and finish. */
    public static void setDownloading(boolean downloading) {
        // Static, so the value is shared by every caller whatever instance they hold.
        downloadRunning = downloading;
    }

    public boolean isDownloading() {
        return downloadRunning;
    }

    public void download(Bundle data) {
        startDownload(data);
    }

    public void downloadContents(Bundle data) {
        startDownload(data);
    }

    public void downloadWithHandler(Bundle data, Handler handler) {
        startDownload(data, handler);
    }

    /** Downloads the fascicle the data carries first. */
    public void addTask(DownloadData data) {
        downloadFascicle(data);
    }

    public void addDownloadTask(DownloadData data) {
        downloadFascicle(data);
    }

    /** Orders the product chosen on the product page; the download follows the order. */
    public void startDownload() {
        initRequestParams();
    }

    /** Drops what is waiting: the progress dialog, a pending resend and a running start. */
    public void cancelDownloads() {
        dismissLoadingDialog();
        resendPending = false;
        // Only a service that is running is cancelled, but the reference is dropped either way.
        if (downloadTask != null && downloadTask.isRunning()) {
            downloadTask.cancel();
        }
        downloadTask = null;
    }

    public void cancelAll() {
        cancelDownloads();
    }

    final void cancelPendingResend() {
        resendPending = false;
    }

    /** Sends the order request again with the parameters it had. */
    final void resendLastRequest() {
        requestProductInfo();
    }

    /** After a login: the fascicle batch asks again. */
    final void resumeOrder() {
        // Each resume path below does nothing when the list is null or empty, so a login that
        // follows a cancel starts nothing.
        if (dataList != null && !dataList.isEmpty()) {
            startBatchFascicleDownload();
        }
    }

    /** After a login: the chapter batch asks again. */
    final void resumeRequest() {
        if (dataList != null && !dataList.isEmpty()) {
            startBatchChapterDownload();
        }
    }

    /** The chapters were subscribed: they are asked for again, now to be downloaded. */
    final void onSubscribeSuccess() {
        if (dataList != null && !dataList.isEmpty()) {
            // Skips the loading dialog for this one call only.
            needLoadingDialog = false;
            startBatchChapterDownload();
        }
    }

    /** The content was ordered: its download is asked for again. */
    final void refreshContent() {
        if (dataList != null && !dataList.isEmpty()) {
            needLoadingDialog = false;
            startGeneralizationDownload();
        }
    }

    /**
     * The stored copy is a preset (preview) book: its file and records go, and the full book is
     * asked for.
     */
    final void handlePreview(DownloadData data) {
        // The paths are cleared on the passed item and on currentData so that the next snapshot
        // does not point at the deleted preset file.
        deletePresetBook(data);
        data.filePath = null;
        data.localPath = null;
        if (currentData != null) {
            currentData.filePath = null;
            currentData.localPath = null;
        }
        if (dataList != null && !dataList.isEmpty()) {
            startGeneralizationDownload();
        }
    }

    /** The stored copy of the fascicle book is a preset: its file and records go. */
    final void handlePreviewFascicle(DownloadData data) {
        deletePresetBook(data);
        data.filePath = null;
        data.localPath = null;
    }

    /**
     * These static helpers give code in the same package access to the private steps of a given
     * controller.
     */
    static void updateDownloadStatus(DownloadContentController controller, DownloadData data, boolean success) {
        controller.sendDownloadResult(data, success);
    }

    static boolean isDownloadInProgress(DownloadContentController controller, String contentId,
            String chapterId, int downloadType) {
        return controller.checkAlreadyDownloading(contentId, chapterId, downloadType);
    }

    static void notifyDownloadStart(DownloadContentController controller, String contentId,
            String chapterId, String downloadType) {
        controller.startDownloadService(contentId, chapterId, downloadType);
    }

    static void startFascicleDownload(DownloadContentController controller, String contentId,
            List fascicles, DownloadData data) {
        controller.startFascicleDownload(contentId, fascicles, data);
    }

    /** The content must be ordered first: the product page opens when the reply carries one. */
    static boolean handleResponse(DownloadContentController controller, int what, Object obj) {
        // Any reply that is not a ContentProductInfo only closes the loading dialog and returns
        // false.
        if (obj instanceof ContentProductInfo) {
            return controller.openChapterProductPage(what, obj);
        }
        controller.dismissLoadingDialog();
        return false;
    }

    /** The server asks for a confirmation it explains in its message. */
    static boolean handleResponse(DownloadContentController controller, int what,
            com.obletec.bplusc.presenter.model.ResponseData doc) {
        // The reply's content is not read. The fixed message for code "2053" is shown instead, and
        // true is returned.
        controller.dismissLoadingDialog();
        controller.showMessageDialog(ErrorMessages.getMessage("2053"));
        return true;
    }

    /**
     * Exposes the handler that presenters post their replies to.
     */
    public Handler getHandler()
    {
        return handler;
    }
}
