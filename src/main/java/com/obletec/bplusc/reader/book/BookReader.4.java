package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.presenter.AddSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.model.BookmarkModel;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.TicketPresenter;
import com.obletec.bplusc.presenter.response.ResponseData;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsVoiceConfig;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.ui.ConsumeWarningDialog;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.view.LoadingDialog;
import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.SynthesizerPlayer;
import com.neusoft.reader.ui.pageflip.PageBitmaps;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PageSide;
import com.beldetix.client.R;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reading screen. The page to show next is held in mToDisplayChapterID, mToDisplayPageIndex and
 * mCharacterOffset. While mReaderStatus is EWaitingData, a server result is applied only when it
 * belongs to that chapter.
 */
public class BookReader extends CMActivity implements ReaderActionCallback, MainScreenCallback {
    /**
     * Static, so it is shared by every BookReader instance. It is set to false just before
     * finish() when reading has to stop, as on result 2049 or a failed subscription with no page
     * shown yet.
     */
    public static boolean keepReading = true;
    private ChapterInfo mChapterModel;
    ChapterInfo mCurrentChapterModel;
    PageEntry mCurPage;
    int mPageWidth;
    int mPageHeight;
    TTSMoreView mTTSMoreView;
    int mFlipType;
    int dayMode;
    boolean mTTSPlaying;
    DisplayMetrics mMetrics;
    PageLayout mPageLayout;
    ContentDisplayView mDisplayView;
    Rect mClipRect;
    private TtsVoiceConfig ticket;
    String bookId;
    String chapterId2;
    private ArrayList bookmarkList;
    PageBitmaps mPageFlipper;
    SynthesizerPlayer synthesizerPlayer;
    private int mBrightness;
    boolean nightMode;
    private BookmarkModel model;
    ChapterListViewBook mChapterListView;
    PullAddBookMarkView mAddBookmarkView;
    Context mContext;
    public ReaderToolsBar mToolsBar;
    public LoadingDialog loadingDialog2;
    BookSource mBookSource;
    private boolean mNeedSubscribe = false;
    private boolean mHasSubscribeChapter = false;
    private String mSubscribePrice = null;
    public boolean mIsEpubBook = false;
    private boolean mIsFullScreen = false;
    private LoadingDialog mLoadingDialog = null;
    String logo = null;
    private String author = null;
    String mContentID = null;
    String mBookName = null;
    String mCatalogId = null;
    private String mChargeFlag = "0";
    /**
     * Chapter ids whose subscription results are still due. Each result handler takes one id from
     * the head. When the list is empty, the result is matched against mToDisplayChapterID.
     */
    private LinkedList mSubscribeContentChapterIDLinkedList = new LinkedList<>();
    private LinkedList loadedList = new LinkedList<>();
    private String mChapterProductType = null;
    boolean mTTSEnded = false;
    private final float mDefaultTextScale;
    private int pageIndex2;
    String mToDisplayChapterID;
    int mToDisplayPageIndex;
    int mCharacterOffset;
    LoadState mReaderStatus;
    protected String bookmarkId;
    List mBookshelfContents;
    private String fontName;
    private boolean autoBookmark;
    private Handler mCurrentHandler;
    private Handler mRepaintHandler;

    /**
     * These values are stored through ReaderPreferences.setFlippingMode, so renumbering them
     * changes what saved settings mean.
     */
    private static final int PAGE_FLIP_TYPE_NONE = 0;
    private static final int PAGE_FLIP_TYPE_SIMULATE = 1;
    private static final int PAGE_FLIP_TYPE_SMOOTH = 2;
    private static final int PAGE_FLIP_TYPE_TRANSLATE = 3;

    /**
     * Line-height multipliers handed to setLineSpacing.
     */
    private static final float LINE_SPACE_LOOSE = 1.5f;
    private static final float LINE_SPACE_STANDARD = 1.25f;
    private static final float LINE_SPACE_COMPACT = 1.0f;

    /**
     * Menu items other than the three fonts and FONTSYSTEM keep the current fontName. Only the
     * three named fonts log a tracking event.
     */
    private void applyFontType(ReaderButton menuItem) {
        String name = this.fontName;
        switch (menuItem) {
            case FONTSYSTEM:
                name = "normal";
                break;
            case FONTSONGDYNASTY:
                startTrackOnEvent("book_dis_sonFont", "");
                name = "汉仪书宋二K Regular";
                break;
            case FONTPRINTED:
                startTrackOnEvent("book_dis_regFont", "");
                name = "汉仪楷体K Regular";
                break;
            case FONTGROUP:
                startTrackOnEvent("book_dis_optFont", "");
                name = "羿创优圆K Regular";
                break;
            default:
                break;
        }
        // a font that is not installed yet is fetched through the font manager
        if (name != "normal" && !hasContent(name)) {
            Intent fontIntent = new Intent(mContext, FontManagement.class);
            fontIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(fontIntent);
        } else {
            setStyleName(name);
        }
    }

    /**
     * All dialogs are dismissed before any result is shown. A success toast needs both a response
     * and a parsed ticket; without them the network error hint is shown.
     */
    private void processMonthlyTicketResult(String result, int status,
            ResponseData response) {
        dismissDialogs();
        int code = StringUtils.toInt(result);
        switch (code) {
        case 0: {
            TicketPresenter instance = TicketPresenter.getInstance();
            ticket = instance.parseSubmitResult(response);
            if (response != null && ticket != null) {
                Toast.makeText(this, R.string.submit_minthly_ticket_successed,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.network_error_hint,
                        Toast.LENGTH_LONG).show();
            }
            break;
        }
        // Book and chapter ids from the parsed ticket are stored before the dialog is shown. A
        // parse failure is caught here and only dismisses the dialogs again.
        case 7107:
            try {
                TicketPresenter ticketPresenter = TicketPresenter.getInstance();
                ticket = ticketPresenter.parseOrderedResult(response);
                if (response != null && ticket != null) {
                    bookId = ticket.getBookId();
                    chapterId2 = ticket.getChapterId();
                    showNeedBuyMonthTicketDialog();
                } else {
                    Toast.makeText(this, R.string.network_error_hint,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                dismissDialogs();
                e.printStackTrace();
            }
            break;
        default:
            Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_LONG)
            .show();
            break;
        }
    }

    private void processSubscribeContentResult(String status, int statusCode,
            Object object) {
        // The queue head is logged before it is consumed. The tracked errorContent below is built
        // after removeFirst, so its "[0]" is the next pending id.
        AppLogger.error("BookReader",
                "BookReader.processSubscribeContent2Result() entered, status="
                        + status + ", mToDisplayChapterID="
                        + mToDisplayChapterID
                        + ", mSubscribeContentChapterIDLinkedList[0]="
                        + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null
                                : (String) mSubscribeContentChapterIDLinkedList.getFirst())
                        + ", mReaderStatus=" + mReaderStatus
                        + ", isFirstPageDisplayed="
                        + (mCurrentChapterModel != null));
        
        // Pair this result with the oldest pending subscription request.
        String temp = null;
        if (mSubscribeContentChapterIDLinkedList.isEmpty()) {
            temp = mToDisplayChapterID;
        } else {
            temp = (String) mSubscribeContentChapterIDLinkedList.removeFirst();
        }
        String errorModule = ModuleCodes.moduleCode12
                + (ModuleCodes.reader_bssl_error_position + 27);

        String errorContent = "BookReader.processSubscribeContent2Result() entered, status="
                + status
                + ", mToDisplayChapterID="
                + mToDisplayChapterID
                + ", mSubscribeContentChapterIDLinkedList[0]="
                + (mSubscribeContentChapterIDLinkedList.isEmpty() ? null
                        : (String) mSubscribeContentChapterIDLinkedList.getFirst())
                + ", mReaderStatus=" + mReaderStatus
                + ", isFirstPageDisplayed="
                + (mCurrentChapterModel != null);
        TrackLogger.getInstance().debug(mContext,
                new ErrorInfo("Service", errorModule, null), null, errorContent);
        
        int result = StringUtils.toInt(status);
        switch (result) {
            // Results 0, 2017 and 2022 all carry chapter data. Only 0 triggers the success toast
            // below.
            case 0:
            case 2017:
            case 2022: {
                ChapterInfo chapterInfo = (ChapterInfo) object;
                if (temp == null
                        || !temp.equalsIgnoreCase(mToDisplayChapterID)
                        || (this.mReaderStatus != LoadState.EWaitingData)) {
                    // not the chapter being waited for: only merge the new data
                    if (this.mChapterModel != null) {
                        this.mChapterModel.update(chapterInfo);
                    }
                    
                    if (this.mCurrentChapterModel != null) {
                        this.mCurrentChapterModel.update(chapterInfo);
                    }
                    
                    return;
                }
                
                // The awaited chapter came back without data, so the reader closes.
                if (chapterInfo == null) {
                    dismissDialogs();
                    Toast.makeText(this,
                                    getString(R.string.bookreader_format_error),
                                    Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    if (!mHasSubscribeChapter && status.equalsIgnoreCase("0")) {
                        Toast.makeText(this,
                                getString(R.string.boutique_reserve_success),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Once set, needManualSubscribe returns false unless the charge-mode "2" price
                    // check asks for a new subscription.
                    mHasSubscribeChapter = true;
                    mChapterModel = chapterInfo;
                    // Later matches compare against the id the server returned, not the one
                    // requested.
                    mToDisplayChapterID = mChapterModel.getChapterId();
                    sinkOnlineData();
                }
                break;
            }
            case 2053: {
                // When no chapter is shown yet, every 2053 opens the product info, whichever
                // chapter it was for.
                if (mCurrentChapterModel != null && (temp == null
                        || !temp.equalsIgnoreCase(mToDisplayChapterID))) {
                    return;
                }
                this.mNeedSubscribe = false;
                gotoChapterProductInfo();  
                break;
            }
            case 7071:
            case 9002:
            case 9003:
                // A new session dialog is built only when dismissStaleDialogs returns false. The
                // listener is given the chapter id of this request.
                boolean dismissed1 = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed1) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, status, new ResendReloadListener(this, temp));
                }
                break;
            case 2049: {
                // With no chapter displayed yet, 2049 always closes the reader. Once reading, only
                // the awaited chapter can close it.
                if (mCurrentChapterModel != null && (this.mReaderStatus != LoadState.EWaitingData
                        || temp == null || !temp.equalsIgnoreCase(mToDisplayChapterID))) {
                    return;
                }
                ConsumeWarningDialog.show(mContext, getString(R.string.consume_warning_title), getString(
                                R.string.server_response_2049));
                keepReading = false;
                finish();
                break;
            }
            case -2:
            case -1:
                // Results for other chapters, or arriving when not waiting, are dropped. The
                // reader closes only if no page was ever shown; otherwise it stays on the current
                // page.
                if (this.mReaderStatus != LoadState.EWaitingData || temp == null
                        || !temp.equalsIgnoreCase(mToDisplayChapterID)) {
                    return;
                }
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.network_error_hint),
                                Toast.LENGTH_SHORT)
                        .show();
                if (this.mCurrentChapterModel == null) {
                    finish();
                }
                break;
            default: {
                // Dialogs are dismissed before the match check, so even a dropped failure hides
                // the loading dialog.
                dismissDialogs();
                if (this.mReaderStatus != LoadState.EWaitingData || temp == null
                        || !temp.equalsIgnoreCase(mToDisplayChapterID)) {
                    return;
                }
                Toast.makeText(this, getString(R.string.boutique_reserve_failed),
                                Toast.LENGTH_SHORT)
                        .show();
                if (this.mCurrentChapterModel == null) {
                    keepReading = false;
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Saves the reading position when autoBookmark is on. With a network the request goes out now.
     * Offline, it is queued only when setThread is true. The local progress record is written
     * either way.
     */
    private void saveSystemBookmark(boolean setThread) {
        if (autoBookmark && mCurrentChapterModel != null && mCurPage != null) {
            String text = mCurPage.d();
            // A null page text is stored as an empty string; other text is trimmed.
            text = (text == null ? "" : text.trim());
            int index = getCurrentPosition();
            String chapterId = mCurrentChapterModel.getChapterId();
            String title = mCurrentChapterModel.getChapterName();
            if (chapterId != null) {
                Bundle bundle = new Bundle();
                bundle.putString("contentID", mContentID);
                bundle.putString("chapterID", chapterId);
                bundle.putInt("position", index);
                bundle.putInt("isResponse", 0);
                AddSystemBookmarkPresenter presenter = new AddSystemBookmarkPresenter(
                        this, mCurrentHandler);
                NetworkManager networkManager = NetworkManager
                        .getInstance(mContext);
                if (networkManager.isNetworkAvailable()) {
                    AppLogger.info("BookReader",
                            "AddSystemBookmarkPresenter.sendRequest()");
                    presenter.sendRequest(bundle);
                } else if (setThread) {
                    AppLogger.info("BookReader",
                            "AddSystemBookmarkPresenter.sendDelayedRequest()");
                    presenter.sendDelayedRequest(bundle);
                }
                BookmarkDao bookmarkDao = BookmarkDao.getInstance(this);
                bookmarkDao.saveProgress(mContentID, mBookName,
                        1, chapterId,
                        title, author, logo, index, text);
            }
        }
    }

    private void gotoPageIndex(int pageIndex) {
        // Negative indexes clamp to 0, e.g. -3 becomes page 0. An index at or past getPageCount()
        // is ignored (10 on a 10-page chapter), as is the current page.
        mToDisplayPageIndex = pageIndex;
        mToDisplayPageIndex = mToDisplayPageIndex < 0 ? 0 : mToDisplayPageIndex;
        if (mCurrentChapterModel != null) {
            if ((mToDisplayPageIndex < mCurrentChapterModel.getPageCount())
                    && (mToDisplayPageIndex != mCurrentChapterModel.mPageIndex)) {
                String chapterId = mCurrentChapterModel.getChapterId();

                mToDisplayChapterID = chapterId;
                // The loading dialog is shown only while the flip layout is hidden and the dialog
                // is not already showing.
                if ((!this.mLoadingDialog.isShowing() && this
                        .isFlipLayoutHidden())) {
                    this.mLoadingDialog.show();
                }
                
                if (this.mBookSource == BookSource.ONLINE) {
                    // A page already loaded is drawn from the current chapter model without a
                    // request.
                    if (mCurrentChapterModel.isPageLoaded(mToDisplayPageIndex)) {
                        mChapterModel = mCurrentChapterModel;
                        sinkOnlineData();
                    } else {
                        // If a request for this chapter is already pending, only the waiting state
                        // is set. Its result will then pass the match check in the subscribe
                        // handlers.
                        if (!containsItem(mToDisplayChapterID)) {
                            mReaderStatus = LoadState.EWaitingData;
                            showDialogIfNeeded();
                            fetchChapterDataOnline(mToDisplayChapterID,
                                    mToDisplayPageIndex, mCharacterOffset, false);
                        } else {
                            mReaderStatus = LoadState.EWaitingData;
                        }
                    }
                }
            }
        }
    }

    /**
     * Unknown menu items fall through to the translate type. FLIPSMOOTH logs no tracking event.
     */
    private void applyFlipMode(ReaderButton menuItem) {
        int type = PAGE_FLIP_TYPE_TRANSLATE;

        switch (menuItem) {
            case FLIPNONE:
                startTrackOnEvent("book_dis_noFlip", "");

                type = PAGE_FLIP_TYPE_NONE;
                break;
            case FLIPSIMULATE:
                startTrackOnEvent("book_dis_sumFlip", "");

                type = PAGE_FLIP_TYPE_SIMULATE;
                break;
            case FLIPTRANSLATE:
                startTrackOnEvent("book_dis_traFlip", "");

                type = PAGE_FLIP_TYPE_TRANSLATE;
                // The view's flip type is set here even when it equals the current type, which
                // then skips the block below.
                mDisplayView.mFlipType = type;
                break;
            case FLIPSMOOTH:
                type = PAGE_FLIP_TYPE_SMOOTH;
                break;
            default:
                break;
        }
        // Reapplying the theme and redrawing the current page bitmap makes the new flip type
        // visible without a page turn.
        if (mFlipType != type) {
            setFlipType(type);
            mDisplayView.setTheme(mDisplayView.mThemeID);
            mChapterListView.applyTheme(mDisplayView.mThemeID);
            if (mPageFlipper != null) {
                Bitmap bitmap = mPageFlipper.getPageBitmap(PageSide.CUR_PAGE);
                mDisplayView.setPageFlipState(bitmap, true);
                showNextPage(true);
            }
        }
    }

    private void processSubscribeCatalogResult(String result, int status,
            ResponseData response) {
        // Consumes one pending id, the same way processSubscribeContentResult does.
        String temp = null;
        if (mSubscribeContentChapterIDLinkedList.isEmpty()) {
            temp = mToDisplayChapterID;
        } else {
            temp = (String) mSubscribeContentChapterIDLinkedList.removeFirst();
        }
        AppLogger
                .error("BookReader",
                        "BookReader.processSubscribeCatalogResult() entered "
                                + ",requestChapterID=" + temp
                                + " ,mToDisplayChapterID="
                                + mToDisplayChapterID
                                + " ,mToDisplayPageIndex="
                                + mToDisplayPageIndex
                                + " ,mCharacterOffset=" + mCharacterOffset);

        switch (StringUtils.toInt(result)) {
            case 0:
                mHasSubscribeChapter = true;
                // The loaded-chapter list is cleared before the displayed chapter is fetched again
                // with its final flag set to true.
                loadedList.clear();
                sendBroadcast(new Intent(
                                "com.beldetix.client.BOUTIQUEMONTHDETAIL_NEW"));
                // Product types "3" and "4" get a toast that includes the product summary.
                if (ChapterProductRichInfo.getInstance() != null
                        && ("3".equals(mChapterProductType) || "4"
                        .equals(mChapterProductType))) {
                    Toast.makeText(
                            this,
                            getString(R.string.boutique_reserve_success1)
                                    + ChapterProductRichInfo.getInstance()
                                            .getProductSummary()
                                    + getString(R.string.boutique_reserve_success2),
                                    Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,
                                    getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT)
                            .show();
                }
                fetchChapterDataOnline(mToDisplayChapterID, mToDisplayPageIndex,
                        mCharacterOffset, true);
                break;
            case 2027:
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.subscribe_catalog_limit_non_cm_user),
                                Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            case 7086:
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.subscribe_catalog_failed),
                                Toast.LENGTH_LONG)
                        .show();
                finish();
                break;
            case 2049: {
                dismissDialogs();
                ConsumeWarningDialog.show(mContext,
                        getString(R.string.consume_warning_title),
                        getString(R.string.server_response_2049));
                finish();
                break;
            }
            // The reader closes only if no chapter has been displayed yet.
            case -2:
                dismissDialogs();
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT)
                        .show();
                if (mCurrentChapterModel == null) {
                    finish();
                }
                break;
            // Here -1 is treated as a session error, unlike in processSubscribeContentResult.
            case -1:
            case 7071:
            case 9002:
            case 9003:
                dismissDialogs();
                boolean dismissed1 = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed1) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, result, new ResendNoopListener(this));
                }
                break;
            default:
                dismissDialogs();
                Toast.makeText(this,
                                getString(R.string.boutique_reserve_failed),
                                Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * Adds the book at the current position to the shelf. Only online books are handled. The
     * remote bookmark needs a network and a login; the local record, the favorited flag and the
     * shelf list are updated regardless.
     */
    private void subscribeCatalog(boolean book) {
        if (mCurrentChapterModel != null && mCurPage != null) {
            String text = mCurPage.d();
            text = (text == null ? "" : text.trim());
            int index = getCurrentPosition();
            String chapterId = mCurrentChapterModel.getChapterId();
            String title = mCurrentChapterModel.getChapterName();
            if (chapterId != null) {
                if (mBookSource == BookSource.ONLINE) {
                    NetworkManager networkManager = NetworkManager.getInstance(mContext);
                    if (networkManager.isNetworkAvailable() && LoginModel.isLoggedIn()) {
                        ShelfBookmarkManager shelfBookmarkManager = new ShelfBookmarkManager(
                                getApplicationContext());
                        shelfBookmarkManager
                                .addBookmark(this, null, mContentID,
                                        index, chapterId, book);
                    }
                    
                    ShelfBookmarkDb bookmarkDb = ShelfBookmarkDb
                            .getInstance(this);
                    bookmarkDb.upsertBookmark(mContentID, mBookName,
                            1,
                            chapterId, title, author, logo, index, text);
                    mToolsBar.mTopBar.setFavorited(true);
                    if (mBookshelfContents != null) {
                        mBookshelfContents.add(mContentID);
                    }
                    dismissDialogs();
                }
            }
        }
    }

    /**
     * Keeps the activity field, the display view, the page layout and the stored preference in
     * step.
     */
    private void setFlipType(int type) {
        mFlipType = type;
        mDisplayView.mFlipType = type;
        mPageLayout.setPageIndex(type);
        
        // The int cast truncates. At width 720, density 2.0 gives touch x 704, and density 1.5
        // gives 708. Other types use the full width.
        if (type == PAGE_FLIP_TYPE_SIMULATE) {
            // the simulated page curl leaves an 8dp margin on the right
            mPageLayout.setTouchPosition((int) (mPageWidth - 8.0F * mMetrics.density),
                    mPageHeight);
        } else {
            mPageLayout.setTouchPosition(mPageWidth, mPageHeight);
        }
        ReaderPreferences.setFlippingMode(type);

    }

    private void applyLineSpacing(ReaderButton menuItem) {
        // Unknown menu items get standard spacing.
        float lineSpacing = BookReader.LINE_SPACE_STANDARD;
        switch (menuItem) {
            case FORMATSTANDARD:
                startTrackOnEvent("book_dis_nomForm", "");

                lineSpacing = BookReader.LINE_SPACE_STANDARD;
                break;
            case FORMATCOMPACT:
                startTrackOnEvent("book_dis_comForm", "");

                lineSpacing = BookReader.LINE_SPACE_COMPACT;
                break;
            case FORMATLOOSE:
                startTrackOnEvent("book_dis_looForm", "");

                lineSpacing = BookReader.LINE_SPACE_LOOSE;
                break;
            default:
                break;
        }
        setLineSpacing(lineSpacing);
    }

    private void processFavoriteResult(String result, int status,
            ResponseData response) {
        dismissDialogs();

        switch (StringUtils.toInt(result)) {
            case 0:
                // The shelf list is created on first use, and the id is added only once.
                if (mBookshelfContents == null) {
                    mBookshelfContents = new ArrayList();
                }
                if (mContentID != null) {
                    if (!mBookshelfContents.contains(mContentID)) {
                        mBookshelfContents.add(mContentID);
                    }
                }
                mToolsBar.mTopBar.setFavorited(true);
                Toast.makeText(
                        this,
                        getString(R.string.abstract_favoriate_toast)
                                + getString(R.string.success),
                        Toast.LENGTH_SHORT).show();
                break;
            case 7018: {
                ReaderDialog dialog = new ReaderDialog(this, 0, 1);
                dialog.setMessage(R.string.abstract_favoriate_full).setPositiveButton(
                        R.string.button_confirm,
                        new DialogDismissClickListener(this, dialog)).show();
                break;
            }
            case 2019:
                showDialogById(83, new Object[0]);
                break;
            case -1:
            case 7071: 
                boolean dismissed1 = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed1) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, result, new ResendSkipListener(this));
                }
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * Returns true until some chapter has been subscribed. After that, only charge mode "2" with a
     * missing or different price returns true. Without a current chapter or id, only the
     * subscription flag counts.
     */
    private boolean needManualSubscribe(String chapterID) {
        boolean needSubscribe = true;
        if (mHasSubscribeChapter) {
            needSubscribe = false;
        }

        String chargeMode = null;
        String subscribePrice = this.mSubscribePrice;
        if (mCurrentChapterModel != null && chapterID != null) {
            if (chapterID.equals(mCurrentChapterModel.getNextChapterId())) {
                subscribePrice = mCurrentChapterModel.nextPrice;
                chargeMode = mCurrentChapterModel.getNextChargeMode();
            } else if (chapterID.equals(mCurrentChapterModel.getPrevChapterId())) {
                subscribePrice = mCurrentChapterModel.prevPrice;
                chargeMode = mCurrentChapterModel.getChargeMode();
            } else if (chapterID.equals(mCurrentChapterModel.getChapterId())) {
                subscribePrice = mSubscribePrice;
                chargeMode = mCurrentChapterModel.getChargeMode();
            } else {
                // A chapter not adjacent to the current one has no known price. Under mode "2"
                // that always requires a subscription.
                subscribePrice = null;
                chargeMode = mCurrentChapterModel.defaultChargeMode;
            }

            // charge mode "2": subscribe again unless the price is the one already subscribed
            if ("2".equalsIgnoreCase(chargeMode)
                    && (mSubscribePrice == null || subscribePrice == null
                        || !mSubscribePrice.equals(subscribePrice))) {
                needSubscribe = true;
            }
        }
        AppLogger.info("BookReader", "BookReader.needManualSubscribe("
                + "chapterId=" + chapterID + "), return " + needSubscribe
                + ", hasSubscribeChapter=" + mHasSubscribeChapter + ", chargeMode="
                + chargeMode + ", mSubscribePrice=" + this.mSubscribePrice
                + ", curPrice=" + subscribePrice);
        return needSubscribe;

    }

    /**
     * Returns true only when the skin actually switched. The preference is stored before the theme
     * is applied.
     */
    private boolean setNightMode(boolean isNightMode) {
        boolean repaint = true;
        ReaderPreferences.setNightTheme(isNightMode);
        if (isNightMode) {
            // theme 5 is the night theme
            mDisplayView.setTheme(5);
            mChapterListView
                    .applyTheme(5);
        } else {
            mDisplayView.setTheme(dayMode);
            mChapterListView.applyTheme(dayMode);
        }
        mAddBookmarkView.setNightMode(isNightMode);
        mToolsBar.setBottomBarEnabled(isNightMode);
        nightMode = isNightMode;

        boolean refreshChapterList;
        boolean isThemeChanged;
        if (isNightMode) {
            boolean installed = false;
            if (ThemeResources.getInstance() == null) {
                ThemeResources.init(this);
            }
            
            installed = ThemeResources.loadSkin("com.ophone.reader.skin.night");
            // Without the night skin package the chapter list keeps its theme and false is
            // returned.
            if (installed) {
                ReaderPreferences
                        .setSkinMode("com.ophone.reader.skin.night");
                refreshChapterList = true;
                isThemeChanged = true;
            } else {
                AppLogger.debug("BookReader", "no night package now");
                refreshChapterList = false;
                isThemeChanged = false;
            }
        } else {
            // The default skin is reloaded only when the night skin is the active one.
            if (ReaderPreferences.getSkinMode().equalsIgnoreCase(
                    "com.ophone.reader.skin.night")) {
                if (ThemeResources.getInstance() == null) {
                    ThemeResources.init(this);
                }
                ThemeResources.loadSkin("");
                ReaderPreferences
                        .setSkinMode("default");
                refreshChapterList = true;
                isThemeChanged = true;
            } else {
                refreshChapterList = true;
                isThemeChanged = false;
            }
        }
        if (refreshChapterList) {
            mChapterListView.setNightMode(isNightMode);
        }
        updateUIResource();

        if (mTTSMoreView != null) {
            // With no player, playback is shown as not playing. repaint is always true here, so
            // the last two arguments are equal.
            boolean pausePersist = false;
            if (synthesizerPlayer != null) {
                if (synthesizerPlayer.getState() == PcmPlayer.PLAY_STATE.PAUSED
                        || synthesizerPlayer.getState() == PcmPlayer.PLAY_STATE.STOPED) {
                    pausePersist = true;
                }
            } else {
                pausePersist = true;
            }
            mTTSMoreView.updatePlayState(mTTSPlaying && !mTTSEnded && !pausePersist, false,
                    mTTSPlaying && !mTTSEnded && !pausePersist && repaint);
        }
        return isThemeChanged;
    }

    /**
     * Sent only while TTS is playing, delayed by 2 s; otherwise the error is dropped.
     */
    private void sendErrorMessage(int errorCode) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("errorCode", errorCode);
        msg.setData(data);
        msg.what = 1;
        if (mTTSPlaying) {
            mRepaintHandler.sendMessageDelayed(msg, 2 * 1000);
        }
    }

    private void adjustBrightness(ReaderButton menuItem) {
        WindowManager.LayoutParams mWindowParams = null;
        // Brightness uses the 0–255 scale, reloaded from preferences on each call.
        mBrightness = ReaderPreferences.getSettingNight();
        mWindowParams = getWindow().getAttributes();
        switch (menuItem) {
            case LIGHTUP:
                startTrackOnEvent("book_dis_lighInc", "");

                // Steps up by 30 and caps at 255. From 240 it reaches 255, which is full
                // brightness 1.0.
                mBrightness = Math.min(mBrightness + 30, 255);
                mWindowParams.screenBrightness = mBrightness / 255f;
                getWindow().setAttributes(mWindowParams);
                ReaderPreferences.setSettingNight(mBrightness);
                break;
            case LIGHTDOWN:
                startTrackOnEvent("book_dis_lighDec", "");

                // Steps down by 30 and never goes below 30. From 50 it stops at 30, which is
                // 30/255 ≈ 0.118.
                mBrightness = Math.max(mBrightness - 30, 30);
                mWindowParams.screenBrightness = mBrightness / 255f;
                getWindow().setAttributes(mWindowParams);
                ReaderPreferences.setSettingNight(mBrightness);
                break;
            default:
                break;
        }
        // The preferences are committed and brightness reapplied even when the menu item changes
        // nothing.
        ReaderPreferences.commit();
        applyBrightness();
    }

    private void processAddBookmarkResult(String result, int status,
            ResponseData response) {
        switch (StringUtils.toInt(result)) {
            case 0:
                dismissDialogs();
                showToast(getString(R.string.abstract_addbookmark_from_bs_successed));
                break;
            case 3125: {
                dismissDialogs();
                ReaderDialog dialog = new ReaderDialog(this, 0, 1);
                dialog.setMessage(R.string.abstract_addbookmark_overwrite).setPositiveButton(
                        R.string.button_confirm,
                        new DialogDismissClickListenerAlt(this, dialog)).show();
                break;
            }
            case 3109:
                dismissDialogs();
                break;
            case 3124:
                // the bookmark already exists: delete the old one first
                if (response != null) {
                    BookmarkPresenter bookmarkPresenter = BookmarkPresenter.getInstance();
                    bookmarkList = bookmarkPresenter.parseBookmarkList(response);
                    bookmarkId = model.getBookmarkId();
                    // The response is released only after the list and id have been read from it.
                    response.release();
                }

                DeleteBookmarkPresenter deleteBookmarkPresenter = new DeleteBookmarkPresenter(
                        this, mCurrentHandler);
                Bundle bundle = new Bundle();
                bundle.putString("bookmarkId", bookmarkId);
                deleteBookmarkPresenter.sendRequest(bundle);
                break;
            case -1:
            case 7071: {
                dismissDialogs();
                boolean dismissed1 = SessionErrorDialog.dismissStaleDialogs(this);
                if (!dismissed1) {
                    SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(BookReader.this);
                    sessionErrorDialog.handleSessionError(true, result, new ResendDismissListener(this));
                }
                break;
            }
            default: {
                dismissDialogs();
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT)
                        .show();
                break;
            }
        }
    }
}
