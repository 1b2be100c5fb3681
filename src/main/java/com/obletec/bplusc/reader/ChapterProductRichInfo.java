/*
 * Shows the purchase offers for one piece of content as generated HTML in a JSWebView. Taps on
 * that page become subscription, catalog, batch and download requests, and server answers are
 * handed to the reader screen that is open. onCreate reads the launch extras and creates the
 * presenters; renderPage builds one HTML block per offer into htmlBlocks, orders the blocks by a
 * cached template and loads the page. Taps reach onBtnClicked, which posts the button id to
 * buttonHandler, and buttonAction dispatches on that id. Answers reach onServerResult and
 * onServerResponse, and pendingAction records which purchase to resume when a recharge page
 * returns result 4.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.BatchDownloadChapterPresenter;
import com.obletec.bplusc.presenter.BatchDownloadFasciclePresenter;
import com.obletec.bplusc.presenter.BatchSubscribeChapterPresenter;
import com.obletec.bplusc.presenter.BatchSubscribeFasciclePresenter;
import com.obletec.bplusc.presenter.DescriptionsPresenter;
import com.obletec.bplusc.presenter.GetContentProductInfoPresenter;
import com.obletec.bplusc.presenter.ReaderMode;
import com.obletec.bplusc.presenter.SubscribeCatalogPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.SubscribeContent4Presenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.BatchProductItem;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.ResponseParser;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.logging.ErrorMessages;
import com.belratix.mandroid.tools.Logger;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.JsObserver;
import com.obletec.bplusc.web.RechargeWebPage;
import com.beldetix.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that is also the page's JsObserver, so button ids clicked inside the web page come back
 * through onBtnClicked. Only one instance is kept alive at a time, because onCreate finishes any
 * older one.
 */
public class ChapterProductRichInfo extends CMActivity implements JsObserver {

    /**
     * Last created instance, returned by getInstance and used as the owner of the confirm dialogs.
     * onCreate replaces it, and onDestroy clears it only while it still points at the activity
     * being destroyed.
     */
    private static ChapterProductRichInfo currentInstance;

    /**
     * Sent unchanged as the "versionCartoon" argument of every subscribeContent request.
     */
    public static String versionCartoon = "2";

    /**
     * Offer data the page is built from. It starts as the CONTENT_PRODUCT_INFO extra and is
     * replaced by the response document when request 12, 77 or 94 succeeds. While it is null,
     * renderPage gets no page and finishes the activity.
     */
    ContentProductInfo productInfo;

    private String mBookName;

    private String mPageId;

    private String mBlockId;

    private String mBigLogoUrl;

    /**
     * Returned with result code 2 and holds PRODUCT_PRICE. It stays null when the activity starts
     * without product info.
     */
    private Intent resultIntent;

    /**
     * From the CHARGEMODE extra. When there is no chapter id, a value of "2" or "3" makes book,
     * fascicle and product-info requests send chapter "-1". For comics, null or "2" selects
     * subscribeComicReader.
     */
    private String mChargeMode;

    Context context;

    private String promotionType;

    /**
     * The only presenter wired to chargeHandler; all the others post their results to
     * presenterHandler.
     */
    private SubscribeContent4Presenter subscribeContentPresenter;

    private SubscribeContentPresenter subscribePresenter;

    private GetContentProductInfoPresenter chapterSubscribePresenter;

    private SubscribeContent2Presenter readerSubscribePresenter;

    private SubscribeCatalogPresenter catalogPresenter;

    private BatchSubscribeFasciclePresenter batchSubscribeFasciclePresenter;

    private BatchSubscribeChapterPresenter chapterListPresenter;

    /**
     * Fetches the recharge address while mRechargeUrl is still unknown.
     */
    private DescriptionsPresenter rechargeablePresenter;

    private BatchDownloadFasciclePresenter contentDownloadPresenter;

    private BatchDownloadChapterPresenter bookChapterPresenter;

    private String promotionInfo;

    private String confirmText;

    /**
     * Built fresh by startContentDownload, with only its contentId filled in.
     */
    private DownloadData mDownloadData;

    /**
     * Raw list from the "_chapters" extra, read only when "_type" is 3. It is sent as "chapterId"
     * in chapter-list and chapter-download requests.
     */
    private ArrayList chapterList;

    private String mBookId;

    /**
     * The "_type" extra, -1 when absent. The value 3 makes every subscribe path call
     * requestChapterList instead of sending its own request.
     */
    private int mRequestType;

    private JSWebView webview;

    private FrameLayout container;

    /**
     * Holds the page being generated: beginHtmlPage replaces it, writeHtmlFile closes it, and
     * renderPage loads its text.
     */
    private StringBuilder htmlBuilder;

    /**
     * Cached once the rechargeable id request succeeds, so later recharges skip that request.
     */
    private String mRechargeUrl;

    /**
     * Template parsed from the cached rich-info file. It is null when the file is not cached yet,
     * and then the built-in order and labels are used. buttonAction also reads its blocks to find
     * out-link targets.
     */
    private TemplateParser mHtmlFile;

    LoadingDialog progressDialog;

    /**
     * Product the next subscribe request is sent for. renderPage, payBatchPart and the fascicle
     * button all overwrite it.
     */
    String productId;

    private String mContentId;

    private String mCatalogId;

    private String mChapterId;

    /**
     * When set and non-empty, sendSubscribeRequest sends it in place of a chapter id.
     */
    String fascicleId;

    String contentType;

    /**
     * The "downloadType" extra, read only for content type "4". The value "5" sends fascicle
     * subscriptions down the listening-book path and adds a chapter description to the download
     * message.
     */
    private String mDownloadType;

    /**
     * Defaults to the first chapter number followed by ",1". With CHAPTER_FIRST_NUM_TAG 7 and no
     * REQUEST_PARAMETER_TAG it becomes "7,1", and subscribeComicReader later shortens it to "7".
     */
    private String mRequestParameters;

    /**
     * Null for comic requests and HttpStorageUtils.apiVersion for magazine requests.
     */
    private String version;

    private String fetchRemaining;

    /**
     * The REQUEST_TAG extra; -1 finishes the activity. After a recharge, 77 reloads through
     * startContentDownload, 94 through startChapterDownload, and any other value through
     * requestChapterProduct. 82 selects the batch-fascicle tag for the disconnect dialog, and 2
     * changes the comic and magazine branches.
     */
    private int mRequest;

    /**
     * Purchase to resume after a recharge returns result 4: one of the constants below, or -1 for
     * none. resumePendingAction dispatches on it.
     */
    int pendingAction = -1;

    /**
     * Codes for pendingAction; each one names the purchase step that resumePendingAction calls
     * again.
     */
    private final int pendingProductPay = 0;

    private final int pendingCatalogPay = 1;

    private final int pendingPrepay = 2;

    private final int pendingBatchPay = 3;

    private final int pendingFasciclePay = 4;

    private final int pendingSubscribe = 5;

    private int initFlag = 0;

    /**
     * The CHAPTER_FIRST_NUM_TAG extra, used for the default request parameters and for the comic
     * subscription.
     */
    private int chapterFirstNum = 0;

    /**
     * The MORE_THAN_ONEPAGE extra, sent as "pageOrder" in book and listening-book subscriptions.
     */
    private int mAutoSubsPageOrder = 0;

    /**
     * Request code whose call retryPendingRequest repeats. It is reset to 0, which repeats
     * nothing, once an answer is handled normally.
     */
    private int mPendingRequestCode = 0;

    /**
     * Raw list of HTML strings, each starting with a div whose class is "block_" plus its display
     * order. appendSortedBlocks reads that order back from the string.
     */
    ArrayList htmlBlocks = new ArrayList();

    /**
     * Set by any offer whose bind flag is 1. appendSortedBlocks then adds the bind-phone hint
     * after the first block it places, and hasAdded limits it to one hint.
     */
    private boolean needBindPhoneNum = false;

    private boolean hasAdded = false;

    /**
     * Whether the blue primary style has been given out. The product button always takes it, and
     * later batch buttons are grey once it is taken.
     */
    private boolean primaryButtonUsed = false;

    /**
     * Set when a recharge page returns result 4, so that handleReturnedFromCharge reloads the
     * offer data.
     */
    private boolean returnedFromCharge = false;

    /**
     * Out-link target used when the template has no block for the tapped index.
     */
    private String outLinkUrl = "http://wap.reader.example/rbc/p/hytq.jsp?vt=3";

    /**
     * Set when renderPage shows the loading dialog for a page load.
     */
    boolean loadingShown = false;

    /**
     * Blocks a second tap until buttonAction has finished the first one; onResume also clears it.
     */
    boolean buttonClickPending = false;

    /**
     * Receives the results of subscribeContentPresenter only.
     */
    private Handler chargeHandler = new ChapterProductMessageHandler(this);

    /**
     * Passed to LoginHelper.startLogin when an answer has status 9009.
     */
    public LoginCallback2 loginListener = new ChapterProductInfoTask(this);

    /**
     * Counts answers handled by onServerResponse. A successful render resets it, and its previous
     * value decides whether a successful answer finishes the activity.
     */
    private int failureCount = 0;

    public Handler presenterHandler = new ChapterProductHandler(this);

    /**
     * Passed to the session error dialog by reconnectAndRequest.
     */
    LoginCallback connectionListener = new ChapterProductRefreshCallback(this);

    /**
     * Retries used for the current request. Retry statuses are retried while it is at most
     * MAX_RETRIES, so the values 0 through 5 allow six retries before the status is handled as
     * final.
     */
    private int retryCount = 0;

    private static final int MAX_RETRIES = 5;

    /**
     * Receives each tapped button id posted by onBtnClicked.
     */
    public Handler buttonHandler = new ChapterProductButtonHandler(this);

    /**
     * Null before the first onCreate and again after that activity is destroyed.
     */
    public static ChapterProductRichInfo getInstance() {
        return currentInstance;
    }

    /**
     * Returns the rest of a block's opening div after the caller's "<div class=\"block_N", closing
     * the class attribute and adding a title, a tag and optionally an out-link. Without a template
     * it always adds the border class, uses the given subtitle and tag, and names the link
     * btn_outLink_2. With a template, the 1-based index picks tpl.blocks[index-1]. For example,
     * index 3 reads blocks[2] and names the link btn_outLink_2, which buttonAction parses back to
     * 2 to read that block's linkHref.
     */
    private String buildMemberBlockHtml(TemplateParser tpl, boolean useDefaultTpl, int index, String subtitle,
            String tagText, boolean hasLink) {

        String memberBlock = "";

        if (useDefaultTpl) {
            // This is still inside the caller's class attribute, so it adds a second class name.
            memberBlock += "" + " add_border";
            memberBlock += "\">";

            memberBlock += "<span class=\"bookTitleStyle\">" + subtitle + "</span>";
            memberBlock += "<span class=\"member\">" + tagText + "</span>";

            if (hasLink) {
                memberBlock += "<textView id=";
                memberBlock += "\"btn_outLink_2\"";
                memberBlock += "onclick=\"chapterProductInfoClicked('btn_outLink_2')\">";
                memberBlock += "<span class=\"outLinkStyle\">" + getString(R.string.membership) + "</span>";
                memberBlock += "</textView>";
            }
        } else {
            // Display orders start at 1 while the template array starts at 0. Callers have already
            // replaced orders below 1, so the result is never negative.
            index -= 1;
            // When there is no template block at that index, nothing is appended.
            if (index < tpl.blocks.length && tpl.blocks[index] != null) {
                if (tpl.blocks[index].border) {
                    memberBlock += "" + " add_border";
                }
                memberBlock += "\">";

                memberBlock += "<span class=\"bookTitleStyle\">" + tpl.blocks[index].title + "</span>";
                memberBlock += "<span class=\"member\">" + tpl.blocks[index].logoText + "</span>";

                if (hasLink) {
                    memberBlock += "<textView id=\"";
                    memberBlock += "btn_outLink_" + index + "\"";
                    memberBlock += "onclick=\"chapterProductInfoClicked('" + "btn_outLink_" + index + "')\">";
                    memberBlock += "<span class=\"outLinkStyle\">" + tpl.blocks[index].linkText + "</span>";
                    memberBlock += "</textView>";
                }
            }
        }

        return memberBlock;
    }

    /**
     * Opens at most one session error dialog at a time. Each dialog opened counts as a retry, and
     * connectionListener is called back with the request passed as text.
     */
    private void reconnectAndRequest(int request) {
        if (!SessionErrorDialog.isDialogShowing(context)) {
            retryCount++;
            SessionErrorDialog dialog = new SessionErrorDialog(context);
            dialog.handleSessionError(true, String.valueOf(request), connectionListener);
        }
    }

    /**
     * Adds fsrc=1 and fee=5 unless the address already has an fsrc= parameter, then opens the
     * recharge page with request code 0; onActivityResult acts on its result code. A null address
     * opens nothing.
     */
    private void openRechargeWebPage(String rechargeUrl) {
        if (rechargeUrl != null) {
            if (!rechargeUrl.contains("fsrc=")) {
                // Where the query starts depends on the address: "pay" becomes "pay?fsrc=1&fee=5",
                // "pay?a=1" becomes "pay?a=1&fsrc=1&fee=5", and "pay?" becomes "pay?fsrc=1&fee=5".
                if (!rechargeUrl.contains("?")) {
                    rechargeUrl += "?fsrc=1";
                    rechargeUrl += "&fee=5";
                } else if (!rechargeUrl.endsWith("?")) {
                    rechargeUrl += "&fsrc=1";
                    rechargeUrl += "&fee=5";
                } else {
                    rechargeUrl += "fsrc=1";
                    rechargeUrl += "&fee=5";
                }
            }
            Intent intent = new Intent(this, RechargeWebPage.class);
            intent.putExtra("URL", rechargeUrl);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Handles request 29. On status "0" it stores the address from key pub_rechargeable_bc_id and
     * opens it; when the key is absent the stored value is null and nothing opens. Any other
     * status shows a toast.
     */
    private void onRechargeIdResult(String status, ResponseData doc) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (status.equals("0")) {
            ResponseParser parser = new ResponseParser();
            HashMap result = parser.parse(doc);
            mRechargeUrl = (String) result.get("pub_rechargeable_bc_id");
            openRechargeWebPage(mRechargeUrl);
        } else {
            Toast.makeText(this, this.getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the purchase of the main product and chooses the request by content type: "1" book,
     * "2" comic, "3" magazine, "4" fascicle download, "5" listening book. It proceeds only when
     * the product button state is 0 or couponAvailable is true. resumePendingAction and
     * retryPendingRequest pass true, so a resumed purchase is not blocked by a state that still
     * says recharge. Any other content type sends nothing.
     */
    void subscribeByContentType(boolean couponAvailable) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (productInfo.getProductButtonState() == 0 || couponAvailable) {
            if (contentType.equalsIgnoreCase("1")) {
                // 图书类型
                subscribeBookReader();
                // Sets fullScreen on the open book reader right after the request is sent.
                if (BookReader.getInstance() != null) {
                    BookReader.getInstance().fullScreen = true;
                }
            }

            if (contentType.equalsIgnoreCase("2")) {
                // Only a request other than 2, with charge mode null or "2", uses the comic reader
                // subscription. Every other combination subscribes by product id.
                if (mRequest != 2
                        && (mChargeMode == null || mChargeMode.equalsIgnoreCase("2"))) {
                    subscribeComicReader();
                } else {
                    subscribeByProduct();
                }
                // After the request is sent, resets the open comic reader to position 1 and stops
                // its refresh indicator.
                if (ComicReader.getInstance() != null) {
                    ComicReader.getInstance().setCurrentPosition(1);
                    ComicReader.getInstance().comicView.setRefreshing(false);
                }

            } else if (contentType.equalsIgnoreCase("3")) {

                // Request 2 keeps the magazine's own chapter id; otherwise subscribeFromProduct
                // asks for chapter "-1".
                if (mRequest == 2) {
                    // 杂志类型
                    subscribeMagazine();

                } else {
                    subscribeFromProduct();

                }
            } else if (contentType.equalsIgnoreCase("4")) {
                subscribeByProductFascicle();
            } else if (contentType.equalsIgnoreCase("5")) {
                Logger.info("ChapterProductInfo", "subscribe listening book");
                subscribeListeningBook();
            }
        } else if (productInfo.getProductButtonState() == 0) {
            pendingAction = pendingProductPay;
            goToRecharge();
        }
    }

    // orders the collected blocks by the template's display order
    private void appendSortedBlocks(String[] blocksOrder, ArrayList sortedBlocks) {
        // Each template order number picks the first remaining block whose digit after "block_"
        // equals it. Picked blocks are removed, so a duplicate number takes the next match. Blocks
        // that no number matched follow in the order they were built. Example: order "3|1" with
        // blocks [block_1 product, block_3 member, block_4 fascicle] gives member, product,
        // fascicle.
        if (blocksOrder.length > 0) {
            for (int i = 0; i < blocksOrder.length; i++) {
                // An entry that is not an integer makes parseInt throw.
                int order = Integer.parseInt(blocksOrder[i]);
                int index = 0;
                boolean matched = false;
                for (; index < sortedBlocks.size(); index++) {
                    String block = (String) sortedBlocks.get(index);
                    // Only one character after "block_" is read, so orders are single digits. The
                    // batch entry holds all batch divs in one string and is placed by the order of
                    // its first div.
                    int blockOrder = Integer.parseInt(String.valueOf(block.charAt(block.indexOf("block_")
                            + "block_".length())));
                    if (order == blockOrder) {
                        matched = true;
                        htmlBuilder.append(block);
                        // The bind hint follows the first matched block only; if nothing matches,
                        // no hint is added.
                        if (needBindPhoneNum == true && hasAdded == false) {
                            htmlBuilder.append(buildBindPhoneHint());
                            hasAdded = true;
                        }
                        break;
                    }
                }
                if (matched) {
                    sortedBlocks.remove(index);
                }
            }
            if (sortedBlocks.size() != 0) {
                for (int i = 0; i < sortedBlocks.size(); i++) {
                    htmlBuilder.append((String) sortedBlocks.get(i));
                }
            }
        } else {
            for (int i = 0; i < sortedBlocks.size(); i++) {
                htmlBuilder.append((String) sortedBlocks.get(i));
            }
        }

        // The charge text always comes last, outside the template order.
        if (productInfo.getChargeText() != null) {
            String dotBlock = "<div class=\"block_charge_text\">";
            dotBlock += "<span class=\"dot_icon\"></span>";
            dotBlock += productInfo.getChargeText();
            dotBlock += "</div>";
            htmlBlocks.size();
            htmlBuilder.append(dotBlock);
        }
    }

    /**
     * Builds the member (catalog) block when both catalog id and member text exist, and returns
     * whether it did. Display order defaults to 3. Catalog button state 0 adds btn_catalog_pay, 1
     * adds btn_catalog_recharge, and any other value adds no catalog button. Prepay type "1" adds
     * btn_catalog_prepay and "2" adds btn_catalog_prepay_after_recharge. Its buttons are always
     * grey and leave primaryButtonUsed untouched.
     */
    private boolean buildProductBlock(TemplateParser tpl, boolean useDefaultTpl) {
        boolean members = true;
        if (productInfo.getCatalogId() == null || productInfo.getMemberText() == null) {
            members = false;
        } else {
            int memberIndex = productInfo.getMemberBlockIndex();
            if (memberIndex <= 0) {
                memberIndex = 3;
            }
            String memberBlock = "<div class=\"block_" + memberIndex;

            memberBlock += buildMemberBlockHtml(tpl, useDefaultTpl, memberIndex, getString(R.string.tab_name_month),
                    getString(R.string.member), true);

            memberBlock += "<br>" + productInfo.getMemberText();
            int catalogButtonState = productInfo.getCatalogButtonState();
            if (catalogButtonState == 0 || 1 == catalogButtonState) {
                memberBlock += "<button id=\"";
                String buttonId = "btn_catalog_" + (catalogButtonState == 0 ? "pay" : "recharge");
                memberBlock += buttonId + "\"";
                memberBlock += " onclick=\"chapterProductInfoClicked('";
                memberBlock += buttonId + "')\"";
                memberBlock += " class=\"btn_grey btn_big\">";
                memberBlock += productInfo.getCatalogButtonText() == null
                        ? this.getString(R.string.boutique_reserve_confirm)
                        : productInfo.getCatalogButtonText();
                memberBlock += "</button>";
            }

            if (productInfo.getPrepayType() != null && productInfo.getPrepayType().equals("1")) {
                memberBlock += "<button id=\"";
                memberBlock += "btn_catalog_prepay" + "\"";
                memberBlock += " onclick=\"chapterProductInfoClicked('";
                memberBlock += "btn_catalog_prepay" + "')\"";
                memberBlock += " class=\"btn_grey btn_big\">";
                memberBlock += productInfo.getPrepayButtonText();
                memberBlock += "</button>";
            } else if (productInfo.getPrepayType() != null && productInfo.getPrepayType().equals("2")) {
                memberBlock += "<button id=\"";
                memberBlock += "btn_catalog_prepay_after_recharge" + "\"";
                memberBlock += " onclick=\"chapterProductInfoClicked('";
                memberBlock += "btn_catalog_prepay_after_recharge" + "')\"";
                memberBlock += " class=\"btn_grey btn_big\">";
                memberBlock += productInfo.getPrepayButtonText();
                memberBlock += "</button>";
            }

            // Only records that a hint is needed; appendSortedBlocks places it.
            if (1 == productInfo.getMemberBindFlag()) {
                needBindPhoneNum = true;
            }
            memberBlock += "</div>";
            htmlBlocks.add(memberBlock);
        }
        return members;
    }

    /**
     * Subscribes to one entry of the batch list. The index comes from the btn_batch_pay_ suffix,
     * which matches the position buildBatchPayBlocks used. An index outside the list returns
     * without showing the dialog.
     */
    private void payBatchPart(int batchIndex) {
        ArrayList batchList = productInfo.getBatchList();
        if (batchIndex < 0 || batchIndex >= batchList.size()) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Requests with "_type" 3 ignore the chosen batch entry and go through the chapter list.
        if (mRequestType == 3) {
            requestChapterList();
        } else {
            // Also stored in productId, so a later retry or resume sends the same product.
            productId = ((BatchProductItem) batchList.get(batchIndex)).productId;
            Bundle args = new Bundle();
            args.putString("productId", productId);
            args.putString("contentId", mContentId);
            args.putString("chapterId", mChapterId);
            args.putString("fascicleId", null);
            args.putString("catalogId", mCatalogId);

            HashMap hesders = new HashMap();
            hesders.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
            args.putSerializable("hesders", hesders);

            subscribePresenter.sendWithArgs(args);
        }
    }

    /**
     * Opens the session error dialog with request "-1" and a callback carrying the tag that names
     * the request to repeat. Nothing is shown if such a dialog is already up.
     */
    void showDisconnectDialog(String requestIsFrom) {
        Logger.debug("ChapterProductInfo", "showDisconnectDialog() enter");
        if (!SessionErrorDialog.isDialogShowing(this)) {
            SessionErrorDialog dialog = new SessionErrorDialog(this);
            dialog.handleSessionError(true, "-1", new ChapterProductResendCallback(this, requestIsFrom));
        }
    }

    /**
     * Passes a partial-content answer to the open comic or magazine reader. Other content types,
     * or a reader with no instance, get nothing.
     */
    private void forwardToReader(String status, int requestType, Bundle extras) {
        if (contentType.equalsIgnoreCase("2")) {
            if (ComicReader.getInstance() != null) {
                ComicReader.getInstance().handlePartContentResult(status, requestType, extras, null);
            }
        } else if (contentType.equalsIgnoreCase("3")) {
            if (MagazineReader.getInstance() != null) {
                MagazineReader.getInstance().handlePartContentResult(status, requestType, extras, null);
            }
        }
    }

    /**
     * Sets result 2, hands the answer to the screen that matches the content type, then finishes.
     * Types "2", "3" and "4" cast the document to ResponseData. Type "4" posts a Message to the
     * download controller with arg1 set to mRequestType, arg2 to the numeric status and what to
     * the request code. For example, status "0" for request 8 with type -1 gives arg1 -1, arg2 0,
     * what 8.
     */
    private void finishWithResult(String status, int request, Object doc) {
        setResult(2, resultIntent);

        if (contentType.equalsIgnoreCase("1")) {
            // 图书类型
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().handleResult(status, request, doc);
            }
        }

        if (contentType.equalsIgnoreCase("2")) {
            if (ComicReader.getInstance() != null) {
                ComicReader.getInstance().handleResult(status, request, (ResponseData) doc);
            }
        } else if (contentType.equalsIgnoreCase("3")) {
            if (MagazineReader.getInstance() != null) {
                MagazineReader.getInstance().handleResult(status, request, (ResponseData) doc);
            }
        } else if (contentType.equalsIgnoreCase("4")) {
            Message message = new Message();
            message.arg1 = mRequestType;
            // The status must be numeric here, otherwise parseInt throws.
            message.arg2 = Integer.parseInt(status);
            message.what = request;
            Bundle bundle = new Bundle();
            // For download type "5" the message also carries
            // "book||chapterId,chapterName,volumeName,pageCount,contentId", for example
            // "B||c1,First,V1,12,ct9".
            if (mDownloadType != null && mDownloadType.equals("5")) {
                StringBuilder sb = new StringBuilder();

                ChapterInfo chapterInfo = ChapterInfoParser.getInstance().parse((ResponseData) doc);

                if (chapterInfo != null) {
                    String chapterId = chapterInfo.getChapterId();
                    String catalogName = chapterInfo.getChapterName();
                    String contentId = chapterInfo.getContentId();
                    sb.append(chapterInfo.getBookName()).append("||").append(chapterId).append(",").append(catalogName)
                            .append(",").append(chapterInfo.getVolumeName()).append(",")
                            .append(chapterInfo.getPageCount()).append(",").append(contentId);
                    bundle.putString("description", sb.toString());
                }
            }
            bundle.putSerializable("doc", (ResponseData) doc);
            message.setData(bundle);
            DownloadContentController.instance(HttpStorageUtils.getContext()).getHandler()
                    .sendMessage(message);
        } else if (contentType.equalsIgnoreCase("5")) {
            if (ListeningBookActivity.getInstance() != null) {
                ListeningBookActivity.getInstance().handleResult(status, request, doc);
            }
        }
        finish();
    }

    /**
     * Handles the prepay purchase. When offline it shows a toast, sets result 3 and finishes.
     * Prepay type "1", or a resumed purchase, asks for confirmation first; type "2" records
     * pendingPrepay and opens the recharge page. Prepay type and reserve type must not be null
     * here; the prepay buttons that lead here exist only for types "1" and "2".
     */
    private void checkPrepayConfirm(boolean couponAvailable) {
        if (!NetworkManager.getInstance(context).isConnected()) {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            setResult(3);
            finish();
            return;
        }
        if (productInfo.getPrepayType().equals("1") || couponAvailable) {

            String reserveType = productInfo.getReserveType();

            // Copied into fields so that the confirm listener and requestCatalogPay see the same
            // values.
            promotionInfo = productInfo.getPromotionType();
            mCatalogId = productInfo.getCatalogId();
            promotionType = productInfo.getPromotionType();
            confirmText = productInfo.getConfirmText();

            ReaderDialog dialog = new ReaderDialog(currentInstance, 0, 2);
            // Reserve type "6" shows a fixed alert text; every other type shows the server's
            // confirm text.
            if (reserveType.equalsIgnoreCase("6")) {
                dialog.setContent(R.string.boutque_reserve_alert_type_6);
            } else {
                dialog.setContent(confirmText);
            }
            dialog.setPositiveButton(R.string.boutique_reserve_confirm, new ChapterProductPrepayClickListener(this, dialog))
                    .setNegativeButton(R.string.boutique_reserve_cancel, new ChapterProductCancelClickListener(this, dialog))
                    .show();
        } else if (productInfo.getPrepayType().equals("2")) {
            pendingAction = pendingPrepay;
            mCatalogId = productInfo.getCatalogId();
            promotionType = productInfo.getPromotionType();
            goToRecharge();
        }
    }

    /**
     * Builds the single-fascicle block when fascicle id, fascicle product id and fascicle text all
     * exist, and returns whether it did. Display order defaults to 4, and the template block at
     * that order supplies the title and tag, with no out-link. Its one button, btn_Fascicle_pay,
     * is always grey.
     */
    private boolean buildFasciclePayBlock(TemplateParser tpl, boolean useDefaultTpl) {
        boolean ret = false;
        if (productInfo.getFascicleId() != null && productInfo.getFascicleProductId() != null
                && productInfo.getFascicleText() != null) {
            int fascicleIndex = productInfo.getFascicleBlockIndex();
            if (fascicleIndex <= 0) {
                fascicleIndex = 4;
            }
            String fascicleBlock = "<div class=\"block_" + fascicleIndex;

            fascicleBlock += buildMemberBlockHtml(tpl, useDefaultTpl, fascicleIndex, getString(R.string.batch_order),
                    getString(R.string.preferential), false);

            fascicleBlock += "<br>" + productInfo.getFascicleText();
            fascicleBlock += "<div class = \"w100\">" + "<button id=\"";

            fascicleBlock += "btn_Fascicle_pay" + "\"";
            fascicleBlock += " onclick=\"chapterProductInfoClicked('";
            fascicleBlock += "btn_Fascicle_pay" + "')\"";
            fascicleBlock += " class=\"btn_grey btn_big\">";
            fascicleBlock += productInfo.getFascicleButtonText() != null ? productInfo.getFascicleButtonText()
                    : getString(R.string.boutique_reserve_confirm);
            fascicleBlock += "</button></div>";
            fascicleBlock += "</div>";
            htmlBlocks.add(fascicleBlock);

            ret = true;
        }
        return ret;

    }

    /**
     * Dispatches a tapped button id. The network check comes first, so when offline any tap shows
     * a toast, sets result 3 and finishes; a null id does the same. Pay buttons act at once,
     * recharge buttons store pendingAction and open the recharge page, and the remaining ids open
     * the bind, fascicle list or out-link pages. Every path ends by clearing buttonClickPending,
     * so the next tap is accepted.
     */
    final void buttonAction(String btnId) {
        if (!NetworkManager.getInstance(context).isConnected()) {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            setResult(3);
            finish();
        } else if (btnId == null) {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            setResult(3);
            finish();
        } else if (btnId.equalsIgnoreCase("btn_bind")) {
            openBindPaymentNumber();
        } else if (btnId.equalsIgnoreCase("btn_product_recharge")) {
            // The purchase to run again once the recharge page returns result 4.
            pendingAction = pendingProductPay;
            goToRecharge();
        } else if (btnId.equalsIgnoreCase("btn_product_pay")) {
            pendingAction = pendingProductPay;
            // When the network switch check fails, the disconnect dialog is shown and the request
            // is resent through its callback.
            if (PhoneStateManager.getInstance(context).checkNetworkSwitch()) {
                subscribeByContentType(false);
            } else {
                showDisconnectDialog("requestIsFromProduct");
            }
        } else if (btnId.equalsIgnoreCase("btn_catalog_pay")) {
            pendingAction = pendingCatalogPay;
            confirmCatalogPay();
        } else if (btnId.equalsIgnoreCase("btn_catalog_recharge")) {
            pendingAction = pendingCatalogPay;
            goToRecharge();
        } else if (btnId.equalsIgnoreCase("btn_catalog_prepay")) {
            pendingAction = pendingPrepay;
            prepayCatalog();
        } else if (btnId.equalsIgnoreCase("btn_catalog_prepay_after_recharge")) {
            pendingAction = pendingPrepay;
            goToRecharge();
        } else if (btnId.equalsIgnoreCase("btn_Fascicle_pay")) {
            if (PhoneStateManager.getInstance(context).checkNetworkSwitch()) {
                // Result 2 is set before sending, so the caller sees it even if the activity ends
                // during the request. For downloads, every running download is cancelled first.
                setResult(2, resultIntent);
                if (contentType.equalsIgnoreCase("4")) {
                    DownloadContentController.instance(context).cancelAll();
                }

                productId = productInfo.getFascicleProductId();
                fascicleId = productInfo.getFascicleId();
                sendSubscribeRequest();
            } else {
                showDisconnectDialog("requestIsFromFascicleSubscribeContent");
            }
        } else if (btnId.startsWith("btn_batch_pay_") && productInfo.getBatchList() != null) {
            // For "btn_batch_pay_2" the suffix is "2". Any exception while converting or paying is
            // printed and ignored.
            String batchIndexStr = btnId.substring("btn_batch_pay_".length());
            if (batchIndexStr != null && batchIndexStr.length() > 0) {
                try {
                    payBatchPart(StringUtils.lookup(batchIndexStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (btnId.startsWith("btn_more_fascicale")) {
            Intent intent = new Intent(this, FascicleList.class);
            intent.putExtra("CONTENT_ID_TAG", mContentId);
            intent.putExtra("CATALOG_ID_TAG", mCatalogId);
            intent.putExtra("CONTENT_TYPE_TAG", contentType);
            intent.putExtra(FascicleList.FROM_PRODUCT_INFO_TAG, true);
            intent.putExtra("BOOKNAME_TAG", mBookName);
            intent.putExtra("PAGE_ID_TAG", mPageId);
            intent.putExtra("BLOCK_ID_TAG", mBlockId);
            intent.putExtra("BIG_LOGO_TAG", mBigLogoUrl);
            // Uses request code 10; onActivityResult acts only on the result code.
            startActivityForResult(intent, 10);

        } else if (btnId.equalsIgnoreCase("btn_batch_fascicle_pay")) {
            if (PhoneStateManager.getInstance(context).checkNetworkSwitch()) {
                startBatchFascicleDownload();
            } else {
                showDisconnectDialog("requestIsBatchFascicleDownload");
            }

        } else if (btnId.equalsIgnoreCase("btn_batch_fascicle_recharge")) {
            // Requests with "_type" 3 resume through pendingFasciclePay, and all others through
            // pendingBatchPay.
            pendingAction = mRequestType == 3 ? pendingFasciclePay : pendingBatchPay;
            goToRecharge();
        } else if (btnId.startsWith("btn_outLink_")) {
            String index = btnId.substring("btn_outLink_".length());
            // "btn_outLink_2" gives 2. The template's block 2 supplies the link when it exists;
            // otherwise the stored default is used.
            int btn_index = Integer.parseInt(index);
            if (mHtmlFile != null && btn_index < mHtmlFile.blocks.length) {
                outLinkUrl = mHtmlFile.blocks[btn_index].linkHref;
            }
            Intent intent = new Intent(context, CommonWebPage.class);
            intent.putExtra("URL", outLinkUrl);
            super.startActivityForResult(intent, 0);
        }
        buttonClickPending = false;
    }

    /**
     * Built once in onCreate; without product info there is no result intent.
     */
    private void initResultIntent() {
        if (productInfo != null) {
            resultIntent = new Intent();
            resultIntent.putExtra("PRODUCT_PRICE", productInfo.productPrice);
        }
    }

    private void beginHtmlPage() {
        htmlBuilder = new StringBuilder();
        htmlBuilder
                .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        htmlBuilder.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        htmlBuilder.append("<head>");
        htmlBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        htmlBuilder.append("<title></title>");
        htmlBuilder.append("<link href=\"css/chapter_product_info.css\" rel=\"stylesheet\" type=\"text/css\" />");
        htmlBuilder.append("<script src=\"js/product_rich_info.js\"></script>");
        htmlBuilder.append("</head>");
        htmlBuilder.append("<body>");
        htmlBuilder.append("<div class=\"main\">");
    }

    /**
     * Closes the page, then saves a copy as product_rich_info.html under the mounted storage path,
     * replacing any earlier file. I/O errors are printed and ignored. The web view loads the page
     * from htmlBuilder, not from this file, and the bytes are written in the platform default
     * charset.
     */
    private void writeHtmlFile() {
        htmlBuilder.append("</div>");
        htmlBuilder.append("</body>");
        htmlBuilder.append("</html>");

        String sdcardPath = StorageUtils.getMountedStoragePath();
        File htmlFile = new File(sdcardPath + "/product_rich_info.html");
        if (htmlFile.exists()) {
            htmlFile.delete();
        }
        FileOutputStream fos = null;
        try {
            htmlFile.createNewFile();
            fos = new FileOutputStream(htmlFile);
            fos.write(htmlBuilder.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the whole page from productInfo and returns whether any offer block was built; a
     * null productInfo returns false without building. The flags are reset first so a rebuild
     * after new data carries nothing over. Build order matters: the product block runs first, so
     * its blue button takes the primary style and later batch buttons turn grey.
     */
    private boolean buildPageHtml() {
        boolean initialized = false;
        if (productInfo != null) {
            htmlBlocks.clear();
            primaryButtonUsed = false;
            needBindPhoneNum = false;
            hasAdded = false;

            // Also starts a download of the template when it is not cached, so a later rebuild can
            // use it.
            mHtmlFile = loadCachedRichInfo();
            String blocksOrder;
            boolean useDefaultTpl = false;
            if (mHtmlFile != null) {
                blocksOrder = mHtmlFile.blockDisplayOrder;
            } else {
                blocksOrder = "1|2|3|4|5";
                useDefaultTpl = true;
            }

            // Newlines are removed so that a template order such as "2|1\n" splits into "2" and
            // "1".
            blocksOrder = blocksOrder.replaceAll("\\n", "").trim();
            String[] sortedBlocks = blocksOrder.split("\\|");

            beginHtmlPage();

            boolean productSuccess = buildProductPayBlock();
            boolean memberSuccess = buildProductBlock(mHtmlFile, useDefaultTpl);
            boolean batchSuccess = buildBatchPayBlocks();
            boolean fascicleSuccess = buildFasciclePayBlock(mHtmlFile, useDefaultTpl);
            boolean batchFascicleSuccess = buildBatchFascicleBlock();

            appendSortedBlocks(sortedBlocks, htmlBlocks);
            // Runs even when no block was built, so the saved file always matches the last page
            // built.
            writeHtmlFile();

            if (productSuccess || memberSuccess || batchSuccess || fascicleSuccess || batchFascicleSuccess) {
                initialized = true;
            }
        }

        return initialized;
    }

    /**
     * Builds the main product block when product id and product text both exist, and returns
     * whether it did; display order defaults to 1. Button state 0 adds btn_product_pay and 1 adds
     * btn_product_recharge, each in the blue style. Other states add no button.
     */
    private boolean buildProductPayBlock() {
        boolean success = true;
        if (productInfo.getProductId() == null || productInfo.getProductText() == null) {
            success = false;
        } else {
            int productIndex = productInfo.getDisplayOrder();
            if (productIndex <= 0) {
                productIndex = 1;
            }
            String productBlock = "<div class=\"block_" + productIndex + "\">";
            productBlock += productInfo.getProductText();

            if (productInfo.getCouponsText() != null) {
                productBlock += "<br/><span class=\"bookCouponsStyle\">"
                        + productInfo.getCouponsText() + "</span><br/>";
            }

            int productButtonState = productInfo.getProductButtonState();
            if (productButtonState == 0 || 1 == productButtonState) {
                productBlock += "<button id=\"";
                String buttonId = "btn_product_"
                        + (productButtonState == 0 ? "pay" : "recharge");
                productBlock += buttonId + "\"";
                productBlock += " onclick=\"chapterProductInfoClicked('"
                        + buttonId + "')\"";
                productBlock += " class=\"btn_blue btn_big\">";
                // Later batch buttons see this flag and use the grey style.
                primaryButtonUsed = true;

                productBlock += (productInfo.getProductButtonText() != null ? productInfo
                        .getProductButtonText() : this.getString(R.string.boutique_reserve_confirm));
                productBlock += "</button>";
            }

            if (1 == productInfo.getProductBindFlag()) {
                needBindPhoneNum = true;
            }
            productBlock += "</div>";
            htmlBlocks.add(productBlock);
        }

        return success;
    }

    /**
     * Builds one div per batch entry, all joined into a single htmlBlocks entry, and returns false
     * only when there is no batch list. An empty list adds an empty entry and still returns true.
     * Button ids use the list position, so btn_batch_pay_0 is the first entry, which is the index
     * payBatchPart reads back.
     */
    private boolean buildBatchPayBlocks() {
        boolean done = true;
        StringBuilder sb = new StringBuilder();
        if (productInfo.getBatchList() != null) {
            ArrayList batchList = productInfo.getBatchList();

            for (int i = 0; i < batchList.size(); i++) {
                int blockOrder = ((BatchProductItem) batchList.get(i)).displayOrder;
                if (blockOrder <= 0) {
                    blockOrder = 1;
                }

                String block = "<div class=\"block_" + blockOrder + "\">";
                block += ((BatchProductItem) batchList.get(i)).content;
                block += "<button id=\"";

                String btnId = "btn_batch_pay_" + i;
                block += btnId + "\"";

                block += " onclick=\"chapterProductInfoClicked('";
                block += btnId + "')\"";
                // The first batch entry gets the blue style only if no product button has taken
                // it.
                if (primaryButtonUsed) {
                    block += " class=\"btn_grey btn_big\">";
                } else {
                    block += " class=\"btn_blue btn_big\">";
                    primaryButtonUsed = true;
                }

                block += this.getString(R.string.boutique_reserve_confirm);
                block += "</button>";
                block += "</div>";
                sb.append(block);
            }
            htmlBlocks.add(sb.toString());
        } else {
            done = false;
        }
        return done;
    }

    /**
     * Builds the batch fascicle block when batch text exists, and returns whether it did. Batch
     * status 1 adds btn_batch_fascicle_recharge labelled charge and subscribe, 0 adds
     * btn_batch_fascicle_pay labelled batch download, and other values add no button. Either
     * button takes the blue style if it is still free.
     */
    private boolean buildBatchFascicleBlock() {
        boolean done = false;
        if (productInfo.batchText != null) {
            // The default order 5 is written back into productInfo, so it stays in place across
            // rebuilds.
            if (productInfo.batchBlockIndex <= 0) {
                productInfo.batchBlockIndex = 5;
            }

            String batchFascicleBlock = "<div class=\"block_" + productInfo.batchBlockIndex + "\">";

            batchFascicleBlock += productInfo.batchText;
            int batchButtonState = productInfo.getBatchStatus();
            if (batchButtonState == 0 || 1 == batchButtonState) {
                batchFascicleBlock += "<button id=\"";
                if (1 == batchButtonState) {
                    batchFascicleBlock += "btn_batch_fascicle_recharge" + "\"";
                    batchFascicleBlock += " onclick=\"chapterProductInfoClicked('";
                    batchFascicleBlock += "btn_batch_fascicle_recharge" + "')\"";
                    if (primaryButtonUsed) {
                        batchFascicleBlock += " class=\"btn_grey btn_big\">";
                    } else {
                        batchFascicleBlock += " class=\"btn_blue btn_big\">";
                        primaryButtonUsed = true;
                    }
                    batchFascicleBlock += this.getString(R.string.charge_and_subscribe);
                } else {
                    batchFascicleBlock += "btn_batch_fascicle_pay" + "\"";
                    batchFascicleBlock += " onclick=\"chapterProductInfoClicked('";
                    batchFascicleBlock += "btn_batch_fascicle_pay" + "')\"";
                    if (primaryButtonUsed) {
                        batchFascicleBlock += " class=\"btn_grey btn_big\">";
                    } else {
                        batchFascicleBlock += " class=\"btn_blue btn_big\">";
                        primaryButtonUsed = true;
                    }

                    batchFascicleBlock += this.getString(R.string.chapter_product_info_batch_download);
                }
                batchFascicleBlock += "</button>";
            }

            if (1 == productInfo.getBatchBindFlag()) {
                needBindPhoneNum = true;
            }

            batchFascicleBlock += "</div>";
            htmlBlocks.add(batchFascicleBlock);

            done = true;

        }

        return done;

    }

    /**
     * Builds the bind-phone hint; its btn_bind id makes buttonAction call openBindPaymentNumber.
     */
    private String buildBindPhoneHint() {
        String text = "<br>";
        text += "<textView id=";
        text += "\"btn_bind\"";
        text += "onclick=\"chapterProductInfoClicked('";
        text += "btn_bind')\">";
        text += this.getString(R.string.bindText1);
        text += "<span class=\"bindPhoneNumStyle\">";
        text += this.getString(R.string.bindText2);
        text += "</span>";
        text += this.getString(R.string.bindText3);
        text += "</textView>";

        return text;
    }

    /**
     * Returns the parsed template when the file named by productInfo.imageUrl and imageName is
     * cached. Otherwise it starts the download and returns null, so this page uses the default
     * order and labels.
     */
    private TemplateParser loadCachedRichInfo() {
        TemplateParser tpl = null;
        ReaderImageLoader downloader = new ReaderImageLoader(context);
        if (downloader.isCachedFile(productInfo.imageUrl, productInfo.imageName)) {
            String fileName = downloader.getCachedFilePath(productInfo.imageUrl, productInfo.imageName);
            tpl = TemplateParser.parse(fileName);
        } else {
            downloader.startDownload();
        }
        return tpl;
    }

    /**
     * When their state is 1, replaces the product and catalog button texts with the
     * charge-and-subscribe label; it also copies the product id, then builds the page. With at
     * least one block it shows the loading dialog and loads the HTML from htmlBuilder. With no
     * blocks, or no product info, it shows the network error toast and finishes.
     */
    private void renderPage() {
        if (productInfo != null) {
            if (productInfo.getProductButtonState() == 1) {
                productInfo.setProductButtonText(context.getString(R.string.charge_and_subscribe));
            }
            if (productInfo.getCatalogButtonState() == 1) {
                productInfo.setCatalogButtonText(context.getString(R.string.charge_and_subscribe));
            }
            productId = productInfo.getProductId();
        }
        if (buildPageHtml()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                loadingShown = true;
                progressDialog.show();
            }
            webview.loadDataWithBaseURL("file:///android_asset/", htmlBuilder.toString(), "text/html", "utf-8", null);
        } else {
            Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Opens the bind payment number page with request code 0 and tags this screen as the caller.
     */
    private void openBindPaymentNumber() {
        Intent intent = new Intent(context, BindPaymentNumber.class);
        intent.putExtra("CONTINUE_SHARE_TAG", "chapterProductInfoActivity");
        super.startActivityForResult(intent, 0);

    }

    /**
     * Repeats the purchase recorded in pendingAction after a recharge; -1 does nothing. Product
     * and prepay purchases resume with their gate bypassed.
     */
    private void resumePendingAction() {
        if (pendingAction == pendingProductPay) {
            subscribeByContentType(true);
        } else if (pendingAction == pendingCatalogPay) {
            requestCatalogPay();
        } else if (pendingAction == pendingPrepay) {
            checkPrepayConfirm(true);
        } else if (pendingAction == pendingBatchPay) {
            requestDownload();
        } else if (pendingAction == pendingFasciclePay) {
            requestChapterList();
        } else if (pendingAction == pendingSubscribe) {
            sendSubscribeRequest();
        }
    }

    /**
     * Does nothing unless a recharge page returned result 4. Otherwise it reloads the offer data
     * the way onActivityResult does for results 2, 5 and 12. When offline it finishes with result
     * 3, and a failed network switch check shows the disconnect dialog. In all other cases
     * mRequest 77, 94 or any other value picks the reload request.
     */
    private void handleReturnedFromCharge() {
        if (returnedFromCharge) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (!NetworkManager.getInstance(context).isConnected()) {
                Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                setResult(3);
                finish();
                return;
            }
            if (PhoneStateManager.getInstance(context).checkNetworkSwitch()) {
                if (mRequest == 77) {
                    startContentDownload();
                } else if (mRequest == 94) {
                    startChapterDownload();
                } else {
                    requestChapterProduct();
                }
            } else {
                if (mRequest == 82) {
                    showDisconnectDialog("requestIsBatchFascicleDownload");
                } else {
                    showDisconnectDialog("requestIsGetContentProductInfo");
                }
            }
        }
    }

    /**
     * Subscribes to the main product for the book reader, or sends the chapter list when "_type"
     * is 3. readerMode is set on the shared presenter before each send, because the listening-book
     * path uses the same presenter with another mode.
     */
    private void subscribeBookReader() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (mRequestType == 3) {
            requestChapterList();
        } else {
            Bundle args = new Bundle();
            args.putString("fetchRemaining", fetchRemaining);
            args.putString("productId", productInfo.getProductId());
            args.putString("contentId", mContentId);
            // A missing chapter id under charge mode "2" or "3" is sent as "-1"; any other missing
            // id is sent as null.
            if (mChapterId == null && mChargeMode != null
                    && (mChargeMode.equalsIgnoreCase("2") || mChargeMode.equalsIgnoreCase("3"))) {

                args.putString("chapterId", "-1");
            } else {
                args.putString("chapterId", mChapterId);
            }
            args.putString("fascicleId", null);
            args.putString("catalogId", mCatalogId);
            args.putInt("pageOrder", mAutoSubsPageOrder);

            readerSubscribePresenter.readerMode = ReaderMode.BOOK_READER;
            readerSubscribePresenter.sendWithArgs(args);
        }
    }

    /**
     * The comic subscription sends only the first chapter number as parameters, with no version.
     */
    private void subscribeComicReader() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        mRequestParameters = String.valueOf(chapterFirstNum);
        version = null;
        subscribeContent();
    }

    /**
     * Subscribes to the main product with no fascicle, so sendSubscribeRequest uses the chapter
     * id.
     */
    private void subscribeByProduct() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        productId = productInfo.getProductId();
        fascicleId = null;
        sendSubscribeRequest();
    }

    /**
     * The magazine subscription sends the API version and clears mCatalogId, so no catalog id goes
     * out in this request or later ones.
     */
    private void subscribeMagazine() {
        Logger.error("trace_6", "sendSubscribeContentForMagzineReader");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        version = HttpStorageUtils.apiVersion;

        mCatalogId = null;
        subscribeContent();
    }

    /**
     * Sends the book id, the main product id and the chapter list; every subscribe path uses this
     * when "_type" is 3.
     */
    private void requestChapterList() {
        productId = productInfo.getProductId();
        Bundle args = new Bundle();
        args.putString("bookId", mBookId);
        args.putString("productId", productId);
        args.putSerializable("chapterId", chapterList);
        chapterListPresenter.sendWithArgs(args);
    }

    private void subscribeListeningBook() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (mRequestType == 3) {
            requestChapterList();
        } else {
            Bundle args = new Bundle();
            args.putString("fetchRemaining", fetchRemaining);
            args.putString("productId", productInfo.getProductId());
            args.putString("contentId", mContentId);
            args.putString("chapterId", mChapterId);
            args.putString("fascicleId", null);
            args.putString("catalogId", mCatalogId);
            args.putInt("pageOrder", mAutoSubsPageOrder);

            readerSubscribePresenter.readerMode = ReaderMode.LISTENING_BOOK;
            readerSubscribePresenter.sendWithArgs(args);
        }
    }

    /**
     * Stores "-1" in mChapterId itself, so later requests also use it.
     */
    private void subscribeFromProduct() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        mChapterId = "-1";
        version = HttpStorageUtils.apiVersion;
        mCatalogId = null;
        subscribeContent();
    }

    /**
     * Subscription for a fascicle download. Both branches pick the main product. The first sets
     * chapter "-1" when there is no chapter id under charge mode "2" or "3"; the second clears
     * fascicleId so sendSubscribeRequest falls back to the chapter id.
     */
    private void subscribeByProductFascicle() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (mChapterId == null && mChargeMode != null
                && (mChargeMode.equalsIgnoreCase("2") || mChargeMode.equalsIgnoreCase("3"))) {
            productId = productInfo.getProductId();
            mChapterId = "-1";
        } else {
            productId = productInfo.getProductId();
            fascicleId = null;
        }
        if (mDownloadType != null && mDownloadType.equals("5")) {
            subscribeListeningBook();
        } else {
            sendSubscribeRequest();
        }
    }

    /**
     * Asks for the single key pub_rechargeable_bc_id; answers with request code 29 go to
     * onRechargeIdResult.
     */
    private void requestRechargeableBcId() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        Bundle args = new Bundle();
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("pub_rechargeable_bc_id");
        args.putStringArrayList("keys", keys);
        rechargeablePresenter.sendWithArgs(args);
    }

    /**
     * Runs only when the batch status is 0. Requests with "_type" 3 go through the chapter list
     * and others through requestDownload. pendingAction is set so that a recharge interruption
     * resumes the same step. The waiting toast appears only when the dialog was not already
     * showing.
     */
    private void startBatchFascicleDownload() {
        if (productInfo.getBatchStatus() == 0) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
                Toast.makeText(context, getResources().getString(R.string.waiting_text), Toast.LENGTH_LONG).show();
            }
            setResult(2, resultIntent);
            if (mRequestType == 3) {
                pendingAction = pendingFasciclePay;
                requestChapterList();
            } else {
                pendingAction = pendingBatchPay;
                requestDownload();
            }
        } else if (productInfo.getBatchStatus() == 0) {
            pendingAction = mRequestType != 3 ? pendingBatchPay : pendingFasciclePay;
            goToRecharge();
        }
    }

    /**
     * Sends the content id, with the encoded user id in the "hesders" map. Both batch downloads
     * and their resume use it.
     */
    final void requestDownload() {
        Bundle args = new Bundle();
        args.putString("contentId", mContentId);

        HashMap hesders = new HashMap();
        hesders.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
        args.putSerializable("hesders", hesders);

        batchSubscribeFasciclePresenter.sendWithArgs(args);
    }

    /**
     * After status 2053, asks the user to recharge. The dialog is owned by the parent activity
     * when there is one.
     */
    private void reLoginFromCharge() {
        ReaderDialog dialog = new ReaderDialog(getParent() != null ? getParent() : this, 0, 2);
        dialog.setTitleText(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay)
                .setPositiveButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
                        new ChapterProductCatalogClickListener(this, dialog))
                .setNegativeButton(R.string.boutique_reserve_cancel, new ChapterProductDismissClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Starts a content download with a copy of a fresh DownloadData that holds only the content
     * id.
     */
    private void startContentDownload() {
        mDownloadData = new DownloadData();
        mDownloadData.contentId = mContentId;
        Bundle args = new Bundle();
        DownloadData downloadData;
        try {
            downloadData = (DownloadData) mDownloadData.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            downloadData = null;
        }
        args.putString("contentId", downloadData.contentId);
        args.putSerializable("downloadData", downloadData);
        contentDownloadPresenter.sendWithArgs(args);
    }

    private void startChapterDownload() {
        Bundle args = new Bundle();
        args.putString("bookId", mBookId);
        args.putSerializable("chapterId", chapterList);
        bookChapterPresenter.sendWithArgs(args);
    }

    /**
     * The first recharge fetches the address; later ones reuse mRechargeUrl.
     */
    final void goToRecharge() {
        if (mRechargeUrl == null) {
            requestRechargeableBcId();
        } else {
            openRechargeWebPage(mRechargeUrl);
        }
    }

    private void prepayCatalog() {
        checkPrepayConfirm(false);
    }

    /**
     * Confirms a catalog purchase: reserve type "6" shows a fixed alert, and any other type shows
     * a generic sale confirm. The reserve type must not be null.
     */
    private void confirmCatalogPay() {
        String reserveType = productInfo.getReserveType();
        ReaderDialog dialog = new ReaderDialog(currentInstance, 0, 2);
        if (reserveType.equalsIgnoreCase("6")) {
            dialog.setContent(R.string.boutque_reserve_alert_type_6);
        } else {
            dialog.setContent(R.string.boutique_sale_reserve_confirm_sale);
        }
        dialog.setPositiveButton(R.string.boutique_reserve_confirm, new ChapterProductDownloadClickListener(this, dialog))
                .setNegativeButton(R.string.boutique_reserve_cancel, new ChapterProductDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * Handles answers to partial-content requests. While retries remain, statuses 9002, 9003 and
     * 7071 reopen the session and 9004 repeats the request. Status 2049 shows a consume warning,
     * 7087 through 7090 show a toast, and 2053 starts the recharge flow. Other statuses are
     * forwarded to the comic or magazine reader.
     */
    public void onServerResponse(String status, int requestCode, Bundle extras) {
        if (retryCount <= MAX_RETRIES) {
            if ("9002".equals(status) || "9003".equals(status) || "7071".equals(status)) {
                mPendingRequestCode = requestCode;
                reconnectAndRequest(StringUtils.lookup(status));
                return;
            }
            if ("9004".equals(status)) {
                mPendingRequestCode = requestCode;
                retryCount++;
                retryPendingRequest();
                return;
            }
        }
        retryCount = 0;
        mPendingRequestCode = 0;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if ("2049".equals(status)) {
            ConsumeWarningDialog.showWarning(context, getString(R.string.consume_warning_title),
                    getString(R.string.server_response_2049));
        } else if (!"7087".equals(status) && !"7088".equals(status) && !"7089".equals(status)
                && !"7090".equals(status)) {
            // The count before this answer decides the outcome: the first counted answer with
            // status "0" or "2017" keeps the screen open, and a later one finishes it. Example:
            // failureCount 0 gives previousFailures 0 and the screen stays; the next answer sees 1
            // and finishes.
            int previousFailures = failureCount++;
            // Without extras, only the count changes.
            if (extras != null) {
                if (status != null && status.equalsIgnoreCase("2053")) {
                    handleReturnedFromCharge();
                    setResult(3);
                    pendingAction = pendingProductPay;
                    reLoginFromCharge();
                } else {
                    setResult(2, resultIntent);
                    if (!status.equalsIgnoreCase("0") && !status.equalsIgnoreCase("2017")) {
                        forwardToReader(status, requestCode, extras);
                        finish();
                    } else if (previousFailures < 1) {
                        forwardToReader(status, requestCode, extras);
                    } else {
                        forwardToReader(status, requestCode, extras);
                        finish();
                    }
                }
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, context.getString(R.string.server_response_7087_7088_7089_7090), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Handles answers for every request code sent from this screen, and returns false only when
     * request 12, 77 or 94 comes back with a null status. Retry statuses are handled as in
     * onServerResponse, and 9009 starts a login; none of these apply once retries run out.
     * Purchase answers (8, 9, 11, 82, 95) either start the recharge flow on 2053 or finish through
     * finishWithResult. Product-info answers (12, 77, 94) re-render the page on success.
     */
    public boolean onServerResult(String status, int requestType, Object doc) {
        boolean success = true;
        Logger.debug("ChapterProductInfo", "request = " + requestType + ",status = " + status);
        // After more than MAX_RETRIES the counter resets and the status is handled as final. This
        // includes 9009, which then falls through to the request's own case.
        if (retryCount > MAX_RETRIES) {
            retryCount = 0;
        } else {
            if ("9002".equals(status) || "9003".equals(status) || "7071".equals(status)) {
                mPendingRequestCode = requestType;
                reconnectAndRequest(StringUtils.lookup(status));
                return success;
            }
            if ("9004".equals(status)) {
                mPendingRequestCode = requestType;
                retryCount++;
                retryPendingRequest();
                return success;
            }
            if ("9009".equals(status)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LoginHelper.startLogin(this, loginListener);
                return success;
            }
        }
        retryCount = 0;
        mPendingRequestCode = 0;

        if ("2049".equals(status)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ConsumeWarningDialog.showWarning(context, getString(R.string.consume_warning_title),
                    getString(R.string.server_response_2049));
        } else if (!"7087".equals(status) && !"7088".equals(status) && !"7089".equals(status)
                && !"7090".equals(status)) {

            switch (requestType) {
                case 8:
                    // Status 2053 reloads the offer data if a recharge just returned, sets result
                    // 3, records the purchase to resume for this request and asks the user to
                    // recharge.
                    if (status != null && status.equalsIgnoreCase("2053")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        handleReturnedFromCharge();
                        setResult(3);
                        pendingAction = pendingSubscribe;
                        reLoginFromCharge();
                    } else {
                        finishWithResult(status, requestType, doc);
                    }
                    break;
                case 9:
                    if (status != null && status.equalsIgnoreCase("2053")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        handleReturnedFromCharge();
                        setResult(3);
                        pendingAction = pendingProductPay;
                        reLoginFromCharge();
                    } else {
                        finishWithResult(status, requestType, doc);
                    }
                    break;
                case 11:
                    if (status != null && status.equalsIgnoreCase("2053")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        handleReturnedFromCharge();
                        setResult(3);
                        // Catalog answers keep a pendingAction that was already chosen, so a
                        // prepay stays a prepay.
                        if (pendingAction < 0) {
                            pendingAction = pendingCatalogPay;
                        }
                        reLoginFromCharge();
                    } else {
                        finishWithResult(status, requestType, doc);
                    }
                    break;
                case 12:
                    if (status == null) {
                        SessionErrorDialog dialog = new SessionErrorDialog(this);
                        dialog.showErrorMessage(false);
                        setResult(3);
                        finish();
                        success = false;
                    } else if ("9009".equals(status)) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        LoginHelper.startLogin(this, loginListener);
                    } else if (status.equals("-1") || status.equals("-2")) {
                        Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                        setResult(3);
                        finish();
                    } else if (status.equalsIgnoreCase("0")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            productInfo = (ContentProductInfo) doc;

                            renderPage();
                            failureCount = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The toast is skipped when there is no useful message for the status; the
                        // activity still finishes with result 3.
                        String errorMessage = ErrorMessages.getMessage(status);
                        if (errorMessage != null && !"".equals(errorMessage.trim())
                                && !"null".equalsIgnoreCase(errorMessage)) {
                            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        setResult(3);
                        finish();
                    }
                    break;
                case 29:
                    onRechargeIdResult(status, (ResponseData) doc);
                    break;
                case 77:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (status == null) {
                        SessionErrorDialog dialog = new SessionErrorDialog(this);
                        dialog.showErrorMessage(false);
                        setResult(3);
                        finish();
                        success = false;
                    } else if (status.equalsIgnoreCase("2016")) {
                        try {
                            productInfo = (ContentProductInfo) doc;

                            renderPage();
                            failureCount = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String errorMessage = ErrorMessages.getMessage(status);
                        if (errorMessage != null && !"".equals(errorMessage.trim())
                                && !"null".equalsIgnoreCase(errorMessage)) {
                            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        setResult(3);
                        finish();
                    }
                    break;
                case 82:
                    if (status != null && status.equalsIgnoreCase("2053")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        handleReturnedFromCharge();
                        setResult(3);
                        pendingAction = pendingBatchPay;
                        reLoginFromCharge();
                    } else {
                        finishWithResult(status, requestType, doc);
                    }
                    break;
                case 94:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (status == null) {
                        SessionErrorDialog dialog = new SessionErrorDialog(this);
                        dialog.showErrorMessage(false);
                        setResult(3);
                        finish();
                        success = false;
                    } else if (status.equalsIgnoreCase("2016")) {
                        try {
                            productInfo = (ContentProductInfo) doc;

                            renderPage();
                            failureCount = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String errorMessage = ErrorMessages.getMessage(status);
                        if (errorMessage != null && !"".equals(errorMessage.trim())
                                && !"null".equalsIgnoreCase(errorMessage)) {
                            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        setResult(3);
                        finish();
                    }
                    break;
                case 95:
                    if (status != null && status.equalsIgnoreCase("2053")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        handleReturnedFromCharge();
                        setResult(3);
                        pendingAction = pendingFasciclePay;
                        reLoginFromCharge();
                    } else {
                        finishWithResult(status, requestType, doc);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, context.getString(R.string.server_response_7087_7088_7089_7090), Toast.LENGTH_LONG)
                    .show();
        }
        return success;
    }

    /**
     * Sends the comic or magazine subscription through the presenter wired to chargeHandler, or
     * sends the chapter list when "_type" is 3. The product id comes from productInfo, not from
     * the productId field.
     */
    public void subscribeContent() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (mRequestType == 3) {
            requestChapterList();
        } else {
            Bundle args = new Bundle();
            args.putString("productId", productInfo.getProductId());
            args.putString("contentId", mContentId);
            args.putString("chapterId", mChapterId);
            args.putString("parameters", mRequestParameters);
            args.putString("version", version);
            args.putString("versionCartoon", ChapterProductRichInfo.versionCartoon);
            args.putString("catalogId", mCatalogId);

            HashMap hesders = new HashMap();
            hesders.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
            args.putSerializable("hesders", hesders);

            subscribeContentPresenter.sendWithArgs(args);
        }
    }

    // 发送目录定购
    public void requestCatalogPay() {
        // Takes the catalog id from productInfo on every call, replacing whatever mCatalogId held.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        Bundle args = new Bundle();
        mCatalogId = productInfo.getCatalogId();
        args.putString("catalogId", mCatalogId);

        // The same request serves both a plain catalog purchase and a prepay; only the prepay adds
        // the promotion type.
        if (pendingAction == pendingPrepay) {
            promotionType = productInfo.getPromotionType();
            args.putString("promotionType", promotionType);
        }

        HashMap hesders = new HashMap();
        hesders.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
        args.putSerializable("hesders", hesders);

        catalogPresenter.sendWithArgs(args);
    }

    /**
     * Does nothing; resuming after a recharge goes through onActivityResult result 4.
     */
    @Override
    public void contibueTasksAfterCharge() {
    }

    /**
     * Subscribes to productId, or sends the chapter list when "_type" is 3. pendingAction is set
     * to pendingSubscribe first, so a recharge interruption resends this request. A non-empty
     * fascicleId is sent with a null chapter; otherwise mChapterId is sent, or "-1" when that is
     * null.
     */
    public void sendSubscribeRequest() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        Logger.error("trace_6", "sendSubscribeContentRequest");
        if (mRequestType == 3) {
            requestChapterList();
        } else {
            pendingAction = pendingSubscribe;
            Bundle args = new Bundle();
            args.putString("productId", productId);
            args.putString("contentId", mContentId);
            if (fascicleId != null && fascicleId.length() != 0) {
                args.putString("chapterId", null);
                args.putString("fascicleId", fascicleId);
            } else if (mChapterId != null) {
                args.putString("chapterId", mChapterId);
            } else {
                args.putString("chapterId", "-1");
            }

            args.putString("catalogId", mCatalogId);
            HashMap hesders = new HashMap();
            hesders.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
            args.putSerializable("hesders", hesders);

            Logger.error("trace_6", "sendSubscribeContentRequest");
            subscribePresenter.sendWithArgs(args);
        }
    }

    /**
     * Fetches the offer data again; retryPendingRequest repeats it for request code 12. The
     * chapter is sent as "-1" under the same charge-mode rule as the book subscription.
     */
    public void requestChapterProduct() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        Bundle args = new Bundle();
        args.putString("contentId", mContentId);
        if (mChapterId == null && mChargeMode != null
                && (mChargeMode.equalsIgnoreCase("2") || mChargeMode.equalsIgnoreCase("3"))) {
            args.putString("chapterId", "-1");
        } else {
            args.putString("chapterId", mChapterId);
        }

        HashMap hesders = new HashMap();
        hesders.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
        args.putSerializable("hesders", hesders);

        chapterSubscribePresenter.sendWithArgs(args);
    }

    /**
     * productInfo must not be null here.
     */
    public String getProductSummary() {
        return productInfo.getSummary();
    }

    // repeats the request that was interrupted by a session or network error
    public void retryPendingRequest() {
        // Codes 9 and 10 both resume the main product purchase with its gate bypassed; 0 and
        // unknown codes do nothing.
        switch (mPendingRequestCode) {
            case 8:
                sendSubscribeRequest();
                break;
            case 9:
            case 10:
                subscribeByContentType(true);
                break;
            case 11:
                requestCatalogPay();
                break;
            case 12:
                requestChapterProduct();
                break;
            case 29:
                requestRechargeableBcId();
                break;
            case 77:
                startContentDownload();
                break;
            case 82:
                requestDownload();
                break;
            case 94:
                startChapterDownload();
                break;
            case 95:
                requestChapterList();
                break;
            default:
                break;
        }
    }

    /**
     * Acts on result codes from the recharge, bind, fascicle list and web pages. Codes 1 and 3
     * dismiss the dialog and set result 3; 2, 5 and 12 reload the offer data; 4 resumes the
     * pending purchase; 13 is passed on and the activity finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
            case 3:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                setResult(3);
                break;
            case 2:
            case 5:
            case 12:
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (!NetworkManager.getInstance(context).isConnected()) {
                    Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT)
                            .show();
                    setResult(3);
                    finish();
                    break;
                }
                if (PhoneStateManager.getInstance(context).checkNetworkSwitch()) {
                    if (mRequest == 77) {
                        startContentDownload();
                        return;
                    }
                    if (mRequest == 94) {
                        startChapterDownload();
                        return;
                    }
                    requestChapterProduct();
                    break;
                }
                if (mRequest == 82) {
                    showDisconnectDialog("requestIsBatchFascicleDownload");
                    return;
                }
                showDisconnectDialog("requestIsGetContentProductInfo");
                break;
            case 4:
                // Set before resuming, so that a 2053 answer to the resumed request reloads the
                // offer data first.
                returnedFromCharge = true;
                resumePendingAction();
                break;
            case 13:
                setResult(13);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Taps are ignored while one is in progress. The id travels in a Message with what 0 under the
     * key "btn_id".
     */
    @Override
    public void onBtnClicked(String buttonId) {
        if (!buttonClickPending) {
            buttonClickPending = true;
            Message message = Message.obtain();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("btn_id", buttonId);
            message.setData(bundle);
            buttonHandler.sendMessage(message);
        }
    }

    /**
     * Order matters here. An older instance is finished before this one becomes current, the
     * container is found before updateUIResource colors it, and all extras and presenters are set
     * before renderPage builds the first page. Result 1 is the default until an action changes it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (currentInstance != null) {
            if (currentInstance != this) {
                currentInstance.finish();
                currentInstance = null;
            }
        }

        context = this;
        currentInstance = this;

        setResult(1);
        setContentView(R.layout.common_simple_page_layout);
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        container = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        MaskingImageView maskImageView = new MaskingImageView(this);
        updateUIResource();

        webview = new JSWebView(this);
        webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        webview.setJsObserver(this);
        webview.setWebChromeClient(new ChapterProductChromeClient(this));
        webview.setWebViewClient(new ChapterProductWebViewClient(this));
        webview.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        container.addView(webview);
        container.addView(maskImageView);

        progressDialog = new LoadingDialog(this, false);
        progressDialog.setMessage(this.getString(R.string.boutique_reserve_progress_info));
        progressDialog.setCancelable(true);

        Intent intent = getIntent();

        // Only "_type" 3 reads the chapter list and book id.
        mRequestType = intent.getIntExtra("_type", -1);
        if (mRequestType == 3) {
            chapterList = (ArrayList) intent.getSerializableExtra("_chapters");
            mBookId = intent.getStringExtra("bookId");
        }
        mContentId = intent.getStringExtra("CONTENT_ID_TAG");
        mCatalogId = intent.getStringExtra("CATALOG_ID_TAG");
        mChapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        fetchRemaining = intent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");

        // CONTENT_TYPE_TAG must be present; a missing extra throws here.
        if (contentType.equals("4")) {
            mDownloadType = intent.getStringExtra("downloadType");
        }

        mBookName = intent.getStringExtra("BOOKNAME_TAG");

        mRequest = intent.getIntExtra("REQUEST_TAG", -1);
        Logger.debug("ChapterProductInfo", "mRequest = " + mRequest);
        mRequestParameters = intent.getStringExtra("REQUEST_PARAMETER_TAG");

        mAutoSubsPageOrder = intent.getIntExtra("MORE_THAN_ONEPAGE", 0);
        Logger.info("BookReader", "4384.....mAutoSubsPageOrder=" + mAutoSubsPageOrder);

        chapterFirstNum = intent.getIntExtra("CHAPTER_FIRST_NUM_TAG", 0);
        if (mRequestParameters == null) {
            mRequestParameters = String.valueOf(chapterFirstNum) + ",1";
        }

        mPageId = intent.getStringExtra("PAGE_ID_TAG");
        mBlockId = intent.getStringExtra("BLOCK_ID_TAG");
        mChargeMode = intent.getStringExtra("CHARGEMODE");
        productInfo = (ContentProductInfo) intent.getSerializableExtra("CONTENT_PRODUCT_INFO");
        mBigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");

        initFlag = 1;

        // finish() only schedules the end of the activity, so the rest of onCreate still runs and
        // builds the page.
        if (-1 == mRequest) {
            finish();
        }

        subscribePresenter = new SubscribeContentPresenter(context, presenterHandler);
        subscribeContentPresenter = new SubscribeContent4Presenter(context, chargeHandler);
        readerSubscribePresenter = new SubscribeContent2Presenter(context, presenterHandler);
        catalogPresenter = new SubscribeCatalogPresenter(context, presenterHandler);
        chapterSubscribePresenter = new GetContentProductInfoPresenter(context, presenterHandler);
        batchSubscribeFasciclePresenter = new BatchSubscribeFasciclePresenter(context, presenterHandler);
        chapterListPresenter = new BatchSubscribeChapterPresenter(context, presenterHandler);
        contentDownloadPresenter = new BatchDownloadFasciclePresenter(context, presenterHandler);
        bookChapterPresenter = new BatchDownloadChapterPresenter(context, presenterHandler);
        rechargeablePresenter = new DescriptionsPresenter(context, presenterHandler);

        // mTitleTextView comes from CMActivity.
        mTitleTextView.setText(getString(R.string.chapter_product_info_title));

        initResultIntent();

        renderPage();

        registerSkinView((CommonSecondaryPageLayout) findViewById(R.id.common_secondary_page_layout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear resources
        htmlBuilder = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Clears the web view's caches and cookies, then drops the reference to it.
        JSWebView.clearHTTPCache();
        webview.clearCache(true);
        webview.clearCookies(this);
        webview = null;
        // Clears the static reference only if no newer instance has replaced it.
        if (currentInstance == this) {
            currentInstance = null;
        }
    }

    /**
     * Back reports result 1. Menu is consumed here and never reaches the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
        }
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Resets the page-building and tap flags when the screen returns; buildPageHtml resets the
     * same flags before each build.
     */
    @Override
    public void onResume() {
        needBindPhoneNum = false;
        hasAdded = false;
        primaryButtonUsed = false;
        buttonClickPending = false;
        super.onResume();
    }

    /**
     * Repaints the container in the theme background color, so container must already be set.
     */
    @Override
    public void updateUIResource() {
        container.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }
}
