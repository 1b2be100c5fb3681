/*
 * Shows the fascicle list of one content item as generated HTML inside a JSWebView and turns taps
 * on each entry's two buttons into read, reserve or download actions. onCreate reads the launch
 * extras, builds three presenters that share one handler, and calls showLoadingAndFetch, which
 * sends the list request. Responses reach handleResponse, which checks the result code first and
 * then the response type: list responses are parsed into items and rendered, order and download
 * responses open the reader, show dialogs or queue a download. Button ids built by buildItemHtml
 * carry an index into items, which onBtnClicked reads back, and setPendingIds keeps the fascicle
 * and product ids that startSendSubscribe later passes to the reader.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfCallback;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.presenter.FascicleListPresenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.SubscribeFasciclePresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.presenter.DocumentFascicleConverter;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.BSRechargeView;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.JsObserver;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 章节列表页面
 */
public class FascicleList extends CMActivity implements MainScreenCallback, JsObserver {
    /**
     * Written from the launch intent in loadIntentExtras; static, so the value is shared by every
     * instance of this screen.
     */
    static boolean fromBookReader = false;
    public static String comeFromBookReaderKey = "COME_FROM_BOOKREADER_TAG";
    /** Intent flag set when the product page opens this list. */
    public static final String FROM_PRODUCT_INFO_TAG = "FROM_PRODUCT_INFO_TAG";
    private String contentId;
    private String catalogId;
    private String chargeMode;
    private String fetchRemaining;
    private String contentType;
    private String bigLogo;
    private String pageId;
    private String blockId;
    private String bookName;
    private String authorName;
    private String alertMessage;
    /**
     * Record count reported by the last list response; parseFascicleList derives pageCount and
     * pageSize from it using a page size of 9999.
     */
    private int totalRecords =0;
    /**
     * Zero-based page requested by fetchFascicleList; nothing shown here changes it from 0, so the
     * first page is always fetched.
     */
    int pageIndex = 0;
    private int pageCount = 0;
    private int pageSize =0;
    /**
     * Holds one DownloadRecord per rendered entry, in display order; the index in each button id
     * points into this list, so it must not change between rendering and a tap.
     */
    private ArrayList items = new ArrayList();
    /**
     * Rebuilt from scratch by beginHtml on every render, then filled by buildItemHtml and closed
     * by endHtml.
     */
    private StringBuilder htmlBuilder;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private String productId;
    private String fascicleId;
    LoadingDialog loadingDialog;
    /**
     * Progress shown while an order or download request runs; created in onCreate, so
     * reserveFascicle and the right-button path depend on onCreate having run.
     */
    LoadingDialog progressDialog;
    private FascicleListPresenter fascicleFetchPresenter;
    public SubscribeContentPresenter orderPresenter;
    public SubscribeFasciclePresenter downloadPresenter;
    /**
     * While true, handleResponse ignores every response; onCreate sets it and showLoadingAndFetch
     * clears it just before the request goes out.
     */
    boolean loading;
    private boolean scrollToTop = false;
    boolean firstLoad = true;
    Context context;
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    private int alive = 0;
    protected List listeners = new ArrayList();
    public static boolean sharedFlag = false;
    /**
     * Last created list screen; onCreate finishes the previous one, so only one stays open.
     */
    private static FascicleList instance;
    /**
     * Passed to all three presenters, so their results come back through the same handler.
     */
    public Handler handler = new FascicleHandler(this);
    /**
     * Registered in onCreate for the skin switch action and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private BroadcastReceiver connectivityReceiver = new SkinSwitchReceiver2(this);

    private BookshelfCallback purchaseListener = new BookshelfEmptyListener(this);

    /**
     * Creates the loading dialog once and reuses it on later calls; clearing loading before
     * fetching lets handleResponse accept the coming reply.
     */
    final void showLoadingAndFetch() {
        if (loadingDialog ==null) {
            loadingDialog = new LoadingDialog(this, false);
            loadingDialog.init();
            loadingDialog.setCancelListener(new FascicleCancelListener(this));
        }
        loadingDialog.show();
        loading = false;
        fetchFascicleList();
    }

     private JSWebView webView;

    private void applyBackgroundColor(){
    	scrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }
    
     /**
      * Appends the markup for entry index: the encoded fee description plus a left and right
      * button whose ids, btn_left_N and btn_right_N, are the only link back to items. An ordered
      * entry shows start reading and download labels; otherwise both buttons show reserve labels.
      * A null description is written as the literal text null.
      */
     private void buildItemHtml(int index) {
        String content = "<div class=\"item_" + index + "\">";
        String feeDescription = ((DownloadRecord)items.get(index)).feeDescription;
        // htmlEncode escapes markup characters in the server text so it cannot break the
        // surrounding div or buttons.
        content += feeDescription == null ? "null" : TextUtils.htmlEncode(feeDescription);
        String btnLeftId = "btn_left_" + index;
        content += "<br>";
        content += "<button id=\"";
        content += btnLeftId;
        content += "\"";
        // The id is passed to the page script so that onBtnClicked later receives the same string
        // and can parse the index back out.
        content += " onclick=\"chapterProductInfoClicked('" + btnLeftId + "')\"";
        content += " class=\"btn_grey btn_small btn_left\">";
        if (((DownloadRecord)items.get(index)).isOrdered) {
            content += getString(R.string.btn_start_reading);
        }else {
            content += getString(R.string.boutique_reserve_confirm);
        }
        content += "</button>";
        String btnRightId = "btn_right_" + index;
        content += "<button id=\"";
        content += btnRightId;
        content += "\"";
        content += " onclick=\"chapterProductInfoClicked('" + btnRightId + "')\"";
        content += " class=\"btn_grey btn_small btn_right\">";
        if (((DownloadRecord)items.get(index)).isOrdered) {
            content += getString(R.string.btn_download_fascicle);
        }else {
            content += getString(R.string.abstract_reserve_book);
        }
        content += "</button>";
        content += "</div>";
        htmlBuilder.append(content);
    }

     /** 从Intent中获取参数 */
     private void loadIntentExtras() {
         // Missing extras stay null; startSendSubscribe and the download task copy these fields on
         // unchanged.
         final Intent startIntent = getIntent();
         this.contentId = startIntent.getStringExtra("CONTENT_ID_TAG");
         this.fetchRemaining = startIntent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
         this.catalogId = startIntent.getStringExtra("CATALOG_ID_TAG");
         this.bookName = startIntent.getStringExtra("BOOKNAME_TAG");
         this.contentType = startIntent.getStringExtra("CONTENT_TYPE_TAG");
         // Defaults to false when the launch intent did not set the flag.
         this.fromBookReader = startIntent.getBooleanExtra(comeFromBookReaderKey, false);
         this.bigLogo = startIntent.getStringExtra("BIG_LOGO_TAG");
         this.pageId = startIntent.getStringExtra("PAGE_ID_TAG");
         this.blockId = startIntent.getStringExtra("BLOCK_ID_TAG");
         this.authorName = startIntent.getStringExtra("AUTHOR_NAME_TAG");
         this.chargeMode = startIntent.getStringExtra("CHARGEMODE");
     }

/**
 * 渲染页面
 */
 private void renderPage() {
    	// Builds the whole page again from items and loads it in one call, so each render replaces
    	// what was shown before. Items may be null after onDestroy, which the guard below covers.
    	applyBackgroundColor();
        beginHtml();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                buildItemHtml(i);
            }
        }
        // scrollToTop is set only in onCreate and cleared here, so only the first render resets
        // the scroll position.
        if (scrollToTop) {
            ScrollView sv = (ScrollView)findViewById(R.id.book_main_page_scrollview);
            sv.scrollTo(0, 0);
            scrollToTop = false;
        }
        endHtml();        
        // The asset base URL lets the relative css and js paths from beginHtml load from the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/",htmlBuilder.toString(), "text/html", "utf-8", null);
    }

    /**
     * Starts a new builder and writes the document head and the opening main div; endHtml closes
     * that div, body and html, so the two must run in this order around buildItemHtml.
     */
    private void beginHtml(){
    	htmlBuilder = new StringBuilder();
    	htmlBuilder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
    	htmlBuilder.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
    	htmlBuilder.append("<head>");
        String meta = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
    	htmlBuilder.append(meta);
        String title = "<title></title>";
        htmlBuilder.append(title);
    	
        String css = "<link href=\"css/chapter_product_info.css\" rel=\"stylesheet\" type=\"text/css\" />";        	
        htmlBuilder.append(css);
        String script = "<script src=\"js/product_rich_info.js\"></script>";        	
        htmlBuilder.append(script);
        htmlBuilder.append("</head>");
        htmlBuilder.append("<body>");
    	 htmlBuilder.append("<div class=\"main\">");
    }
     
 /**
  * Opens BookReader for the pending fascicle and product ids and then finishes this screen. Null
  * ids are sent as empty strings, so the reader always receives both extras.
  */
 final void startSendSubscribe() {
        String fId = fascicleId == null ? "" : fascicleId;
        String pId = productId == null ? "" : productId;
        AppLogger.error("FascicleList", "startSendSubscribe: send Request reading");
        Intent intent = new Intent(FascicleList.this, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("BOOKNAME_TAG", bookName);
        intent.putExtra("BIG_LOGO_TAG", bigLogo);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("ProductId", pId);
        intent.putExtra("FASCICLE_ID_TAG", fId);
        intent.putExtra("CATALOG_ID_FLAG", catalogId);
        // Finishing right after starting the reader means returning from the reader does not come
        // back to this list.
        startActivity(intent);
        finish();
    }

 private void endHtml(){
    	htmlBuilder.append("</div>");    
        htmlBuilder.append("</body>");
        htmlBuilder.append("</html>");
    }
 

 /**
  * Opens the session error dialog with code -1 only when dismissStaleDialogs returns false, so it
  * is not stacked on an existing one.
  */
 private void showLoginIfNeeded() {
    if (!SessionErrorDialog.dismissStaleDialogs(context)) {
        new SessionErrorDialog(context).handleSessionError(true,"-1", new LoginFinishCallback(this));
    }

 }

 private void showBookTokenDialog() {
     // Uses the parent activity as the dialog's context when this screen is embedded in one,
     // otherwise this screen itself.
     ReaderDialog dlg = new ReaderDialog((getParent() != null ? getParent() : this), 0, 2);
     dlg.setMessage(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay)
     .setPositiveButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay, new FascicleActionClickListener(this, dlg))
     .setNegativeButton(R.string.boutique_reserve_cancel, new FascicleDismissClickListener(this, dlg));
     dlg.show();
 }

 /**
  * Opens the recharge page with link type 4 and request code 0; onActivityResult maps its result
  * code 2 to this screen's result 12.
  */
 final void startRecharge() {
    Intent intent = new Intent(this, BSRechargeView.class);
    intent.putExtra("PAYMENT_LINK_TYPE", 4);
    startActivityForResult(intent, 0);
 }

 /**
  * Falls back to the default pay-all text when no message was set, for example when ErrorMessages
  * failed in handleResponse. The dialog cannot be cancelled, so the user must choose one of its
  * buttons.
  */
 private void showPayAllDialog() {
     if(alertMessage == null || alertMessage.length() <= 0) {
         alertMessage = getString(R.string.alert_pay_all_chapter);
     }
     ReaderDialog dlg = new ReaderDialog(this, 0, 2);
         dlg.setMessage(alertMessage)
         .setPositiveButton(R.string.btn_start_reading, new FascicleSecondActionClickListener(this, dlg))
         .setNegativeButton(R.string.button_cancel, new DismissClickListener2(this, dlg));
         dlg.setCancelable(false);
         dlg.show();
 }
 
 /**
  * Requests one page of at most 9999 fascicles; with pageIndex 0, start is 0 × 9999 + 1 = 1, a
  * one-based offset. The encoded user id travels as a serializable header map inside the bundle.
  */
 public void fetchFascicleList() {
    final Bundle requestParameters = new Bundle();
    requestParameters.putString("contentId", contentId);
    // compute the OFFSET count
    requestParameters.putInt("start", pageIndex * 9999 + 1);
    requestParameters.putInt("count", 9999);
    HashMap headers = new HashMap();
    headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
    requestParameters.putSerializable("hesders", headers);
    fascicleFetchPresenter.request(requestParameters);
 }
     
 /**
  * Builds the order request for one fascicle; chapterId and verifyCode are null and count and
  * counter are zero, leaving only the product, content, fascicle and catalog ids.
  */
 public void sendOrderRequest(String fid, String pid)  {
        final Bundle requestParameters = new Bundle();
        requestParameters.putString("productId", pid);
        requestParameters.putString("contentId", contentId);
        requestParameters.putString("chapterId", null);
        requestParameters.putString("fascicleId", fid);
        requestParameters.putString("catalogId", catalogId);
        requestParameters.putInt("count", 0);
        requestParameters.putInt("counter", 0);
        requestParameters.putString("simsi", "");
        requestParameters.putString("stoken", "");
        requestParameters.putString("verifyCode", null);
        HashMap headers = new HashMap();
        headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
        requestParameters.putSerializable("hesders", headers);
        orderPresenter.request(requestParameters);
     }
     
     /**
      * Fills items from the list response; the old items are cleared only once the fascicle
      * entries are found. With 12 records there is 1 page and pageSize is 12; with 20000 records
      * there are 20000 / 9999 = 2 pages plus 1 for the remainder, so 3 pages, and the last one
      * holds 20000 − 2 × 9999 = 2. It returns false only when the fascicle entries are missing;
      * any other exception is logged and the result is still true, with items holding what was
      * added before the failure.
      */
     public boolean parseFascicleList(ResponseData doc) {
        try {
            ResponseItem repsonseItem = doc.findItems("Response.GetFascicleListRsp").get(0) ;
            totalRecords = Integer.parseInt(repsonseItem.findChildren("totalRecordCount").get(0).getText());
            this.pageCount = totalRecords / 9999;
            if (totalRecords % 9999 != 0) {
                this.pageCount ++;
            }
            
            // An empty list returns before items is cleared, so the entries from any earlier parse
            // stay in place.
            if(totalRecords == 0){
                return true;
            }
            
            if (pageIndex == pageCount - 1) {
                this.pageSize = totalRecords - ((pageCount - 1) * 9999);
            } else {
                this.pageSize = 9999;
            }
            ArrayList  fascicles = doc.findItems("Response.GetFascicleListRsp.FascicleInfoList.FascicleInfo");
            if (fascicles == null) {
                return false;
            }
            items.clear();
            // Reads pageSize entries; if the response holds fewer, the index error reaches the
            // outer catch and the loop stops there.
            for (int i = 0; i < pageSize; i++) {
                ResponseItem item = (ResponseItem)fascicles.get(i);
                 String fascicleId = item.findChildren("fascicleID").get(0).getText();
                 String productId = item.findChildren("productID").get(0).getText();
                 String feeDescription = item.findChildren("feeDescription").get(0).getText();
                 boolean ordered = false;
                 // A missing or unreadable isOrdered child leaves the entry unordered, which gives
                 // it reserve buttons.
                 try {
                      final String isOrdered = item.findChildren("isOrdered").get(0).getText();
                             ordered = Boolean.parseBoolean(isOrdered);
                 } catch(Exception e) {
                     e.printStackTrace();
                 }
                 DownloadRecord fascicleItem = new DownloadRecord();
                 fascicleItem.fascicleId = fascicleId;
                 fascicleItem.productId = productId;
                 fascicleItem.feeDescription = feeDescription;
                 fascicleItem.isOrdered = ordered;
                 // Name and size are optional: if either child is missing the entry is still
                 // added, and if the name is missing the size is skipped too.
                 try {
                     final String fname = item.findChildren("fascicleName").get(0).getText();
                     fascicleItem.fascicleName = fname;
                     final String msize = item.findChildren("mebSize").get(0).getText();
                     fascicleItem.fascicleSize = msize;
                 } catch(Exception e) {}
                 items.add(fascicleItem);
            }           
        } catch (Exception e) {
            AppLogger.error("FascicleList", "parseData failed");
            e.printStackTrace();
        }
        
        return true;
 }
     
 /**
  * Routes every presenter result. It drops responses while loading is set, then handles shared
  * result codes before switching on the response type. Type 0 or a null result, the -2 code and a
  * failed list response finish this screen and any open BookReader. Session codes open the session
  * error dialog, and 2053 asks the user to pay with a book token. Type 23 renders the list, type 8
  * handles an order and type 24 queues a download.
  */
 public boolean handleResponse(final String result, final int type, final Bundle data) {
        if (loading == true) {
            return true;
        }

        if (type == 0 || result == null) {
            // loadingDialog is created by showLoadingAndFetch in onCreate and nulled only in
            // onDestroy, so it exists here while the screen lives.
            loadingDialog.dismiss();
            new SessionErrorDialog(this).showErrorMessage(false);
            finish();
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().finish();
            }
            return false;
        }
        else if(result.equalsIgnoreCase("-1") || result.equalsIgnoreCase("7071")) {
            loadingDialog.dismiss();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!SessionErrorDialog.dismissStaleDialogs(this)) {
                // The retry callback receives the response type so the failed request kind is
                // known after the session is handled.
                new SessionErrorDialog(this).handleSessionError(true, result, new LoginRetryCallback2(this, type));
            }
            return true;
        } else if (result.equals("-2")) {
            loadingDialog.dismiss();
            Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
            finish();
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().finish();
            }
            return true;
        } else if ("9002".equals(result) || "9003".equals(result)) {
            if (!SessionErrorDialog.dismissStaleDialogs(this)) {
                new SessionErrorDialog(this).handleSessionError(true, result, new LoginRefreshCallback(this));
            }
            return true;
        } else if ("9004".equals(result)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return true;
        } else if(result.equalsIgnoreCase("2053")) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showBookTokenDialog();
            return true;
        } else {
            switch (type) {

                // Order result: success opens the reader with the pending ids that onBtnClicked
                // stored through setPendingIds before reserving.
                case 8:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result.equalsIgnoreCase("0")) {
                        Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                        startSendSubscribe();
                    } else if (result.equalsIgnoreCase("2022") || result.equalsIgnoreCase("2017")) {
                        // Both 2022 and 2017 use the message text for 2022; if looking it up
                        // fails, showPayAllDialog uses its default text.
                        try {
                            alertMessage = ErrorMessages.getMessage("2022");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        showPayAllDialog();
                    } else if (result != null && result.equalsIgnoreCase("2049")) {
                        ConsumeWarningDialog.showWarning(context, getString(R.string.consume_warning_title),
                                getString(R.string.server_response_2049));
                    } else {
                        Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Download result: 0 and 2022 both queue the fascicle for download, and only 0
                // shows the success toast.
                case 24:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result.equalsIgnoreCase("2053")) {
                        showBookTokenDialog();
                    } else if (result.equalsIgnoreCase("0") || result.equalsIgnoreCase("2022")) {
                        if (result.equalsIgnoreCase("0")) {
                            Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                        }
                        // The converter must run before close, because close is called on the same
                        // response object right after.
                        ResponseData itemTmp = (ResponseData) data.getSerializable("doc");
        
                        DocumentFascicleConverter converter = new DocumentFascicleConverter(itemTmp);
                        FascicleData item = converter.convert();
                        item.fascicleId = data.getString("fascicleId");
                        item.contentId = contentId;
                        itemTmp.close();
        
                        DownloadData itemDownload = new DownloadData();
                        itemDownload.chargeMode = StringUtils.normalize(chargeMode);
                        itemDownload.contentId = this.contentId;
                        itemDownload.bookName = this.bookName;
                        // With an author the display name becomes, for example, Name  ( Author );
                        // otherwise it is the book name alone.
                        String displayName = this.bookName;
                        if (authorName != null) {
                            displayName += "  ( " + authorName + " )";
                        }
                        itemDownload.displayName = displayName;
                        itemDownload.logoUrl = this.bigLogo;
                        itemDownload.thumbUrl = this.bigLogo;
                        itemDownload.contentType = this.contentType;
        
                        itemDownload.fascicles.add(item);
        
                        DownloadContentController.instance(this).addTask(itemDownload);
                       
                        // Fetches the list again so the page reflects the new state after the task
                        // is queued.
                        showLoadingAndFetch();
                    } else {
                        Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // List result: any code but 0 finishes this screen and the reader; on 0 the list
                // is parsed, rendered and the loading dialog closed. A missing doc still renders
                // the items kept from before.
                case 23:
                    if(!result.equalsIgnoreCase("0")){
                        loadingDialog.dismiss();
                        Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                        finish();
                        if (BookReader.getInstance() != null) {
                            BookReader.getInstance().finish();
                        }
                        return false;
                    }
                    ResponseData doc = (ResponseData)data.getSerializable("doc");
                    if (doc != null) {
                        parseFascicleList(doc);
                    }
                    this.renderPage();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (firstLoad) {
                        firstLoad = false;
                    }
                    break;
                default: 
                    break;
            }
            
            return true;
        }
 }
    
    /**
     * Builds the download request for one fascicle with the same user header map as the other
     * requests.
     */
    public void sendDownloadRequest(final String fascicleId, final String productId) {
        final Bundle requestParameters = new Bundle();
        requestParameters.putString("productId", productId);
        requestParameters.putString("contentId", contentId);
        requestParameters.putString("fascicleId", fascicleId);
        requestParameters.putInt("counter", 0);
        requestParameters.putString("simsi", "");
        requestParameters.putString("stoken", "");
        requestParameters.putString("verifyCode", null);
        HashMap headers = new HashMap();
        headers.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
        requestParameters.putSerializable("hesders", headers);
        downloadPresenter.request(requestParameters);
    }

    
    /**
     * Shows the progress dialog before sending, and handleResponse closes it when the type 8
     * result arrives.
     */
    private void reserveFascicle(String fid, String pid) {
        progressDialog.show();
        sendOrderRequest(fid, pid);
    }
    
    /**
     * Stores the ids that startSendSubscribe later sends to the reader; they must be set before
     * either path that opens it.
     */
    public void setPendingIds(String fid, String pid){
        this.fascicleId = fid;
        this.productId = pid;
    }
    
    @Override
    public void contibueTasksAfterCharge() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 from the started activity changes this screen's result, to 12.
        switch (resultCode) {
            case 2:
                this.setResult(12);
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBtnClicked(String btnId) {
        if (!(NetworkManager.getInstance(context).isConnected())) {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            setResult(3);
            finish();
            return;
        }
        if (TextUtils.isEmpty(btnId)) {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            setResult(3);
            finish();
            return;
        }
        // The text after the prefix is the items index written by buildItemHtml, for example
        // btn_left_3 refers to items.get(3).
        if (btnId.startsWith("btn_left_") && items != null) {
            String indexStr = btnId.substring("btn_left_".length());
            if (indexStr == null || indexStr.length() <= 0) {
                return;
            }
            int index = Integer.parseInt(indexStr);
            try{
                // Without a valid session the login screen opens and nothing is ordered or read.
                if (!LoginModel.isSessionValid()) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);    
                    return;
                }else {
                    if (NetworkManager.getInstance(context).isConnected()) {
                        String fascicleId = ((DownloadRecord) items.get(index)).fascicleId;
                        String productId  = ((DownloadRecord) items.get(index)).productId;
                        boolean ordered = ((DownloadRecord) items.get(index)).isOrdered;
                        setPendingIds(fascicleId, productId);
                        // An ordered entry opens the reader at once; otherwise an order request
                        // goes out and the reader opens from the type 8 result.
                        if(ordered){
                            startSendSubscribe();
                        } else {
                            reserveFascicle(fascicleId, productId);
                        }
                    } else {
                        // Reached only when the network dropped after the check at the top of this
                        // method.
                        showLoginIfNeeded();
                    }
                }
              
            }catch(Exception e){
                e.printStackTrace();
            }
        } else if (btnId.startsWith("btn_right_") && items != null) {
            String indexStr = btnId.substring("btn_right_".length());
            if (indexStr == null || indexStr.length() <= 0) {
                return;
            }
            int index = Integer.parseInt(indexStr);
            try{
                if (!LoginModel.isSessionValid()) {
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);    
                    return;
                }else {
                    // The right button always requests a download, whatever the entry's ordered
                    // state; the type 24 result queues the task.
                    progressDialog.show();
                    sendDownloadRequest(((DownloadRecord) items.get(index)).fascicleId, ((DownloadRecord) items.get(index)).productId);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
     
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Finishes the previous list screen, so only one stays open.
        if(instance != null){
            instance.finish();
            instance = null;
        }
        
        // Blocks responses until showLoadingAndFetch clears the flag below.
        loading = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.book_fasciclelist_page);

        scrollView = (ScrollView)findViewById(R.id.book_main_page_scrollview);
        mTitleTextView.setText(R.string.fascicle_list_title);
        progressDialog = new LoadingDialog(this, false);
        String message = this.getString(R.string.boutique_reserve_progress_info);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        contentLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);

        loadIntentExtras();
        instance = this;
        alive = 1;
        this.scrollToTop = true;
        // The presenters must exist before showLoadingAndFetch, which sends the list request
        // through fascicleFetchPresenter.
        this.fascicleFetchPresenter = new FascicleListPresenter(this, handler);
        this.orderPresenter = new SubscribeContentPresenter(this, handler);
        this.downloadPresenter = new SubscribeFasciclePresenter(this, handler);
        
        showLoadingAndFetch();
        // Default result 10, which later code in this class can replace with 3 or 12.
        this.setResult(10);
        
        IntentFilter filter = new IntentFilter();
		filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
		registerReceiver(this.connectivityReceiver, filter);
		

		this.context = this;
		// renderPage loads into this view, so it must be created before the first list response is
		// handled.
		webView = new JSWebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        webView.setJsObserver(this);
        webView.setWebChromeClient(new WebChromeClient());
        final int bgColor = ThemeResources.getColor(R.color.background_color_oct);
		webView.setBackgroundColor(bgColor);
		contentLayout.addView(webView);
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       alive = 0;
       // items becomes null only when it held entries; renderPage checks for null before
       // iterating.
       if (items != null && !items.isEmpty()) {
           items.clear();
           items = null;
       }
       if (loadingDialog != null) {
           if (loadingDialog.isShowing()) {
               loadingDialog.dismiss();
           }
           loadingDialog = null;
       }
       this.pageId = null;
       this.blockId = null;
       // Pairs with the registerReceiver call in onCreate.
       unregisterReceiver(this.connectivityReceiver);
       
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		//  Disable the menu key
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu id 0 fetches the list again; id 1 builds a page picker sized by pageCount.
		switch(item.getItemId()){
		case 0:
			showLoadingAndFetch();
			break;
		case 1:
			PageListDialog pageListDialog = new PageListDialog(this, pageCount);
			pageListDialog.setPageListListener(new PageIndexListener(this, pageListDialog));
			break;
		default: break;
	   }
	   return super.onOptionsItemSelected(item);
	}

    /**
     * 刷新UI
     */
    @Override
    public void updateUIResource() {
        // Forwards the refresh to each registered listener, skipping null entries.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            MainScreenCallback iterator = (MainScreenCallback)it.next();
            if (iterator != null) {
                iterator.updateUIResource();
            }
        }
    }

}
