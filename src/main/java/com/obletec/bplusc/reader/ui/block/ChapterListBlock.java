/*
 * Shows a book's chapters in a ListView block and drives reading and downloading from it. The
 * constructor builds the click, check, login and reply helpers, sizes the list from the chapter
 * count and the content type, and then counts the unread chapters. openReader either starts a
 * reader activity picked by content type or hands the intent to the hosting ReaderActionCallback.
 * loadChapter asks a presenter for chapter details; when handleEvent receives the reply,
 * updateDownload folds those details into a description and calls startDownload. Selection, check
 * and downloaded marks are kept in fields and reach the rows through the adapter or through a walk
 * over the visible row views.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.DownloadItem;
import com.obletec.bplusc.reader.ReaderListener;

import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.view.BaseView;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;

//章节列表
public class ChapterListBlock extends BaseView implements MainScreenCallback
{
    private String contentName;
    /**
     * Book details used in download requests; setBookInfo sets them, and the constructor sets
     * bigLogo too.
     */
    String authorName;
    /**
     * Id of the chapter marked as selected, or null; the adapter is refreshed whenever it changes.
     */
    String selectedName;
    String chargeMode;
    /**
     * Filled from the chapter-info reply in updateDownload and sent as chapterName by
     * startDownload.
     */
    String chapterName;
    String chapterId;

    public ChapterListAdapter adapter;

    String contentId;

    boolean showBigLogo;
    String bigLogo;
    boolean showDivider = false;
    String contentType;
    String description = null;
    private String authorId;
    private String chapterDescription;
    private String chapterTag;

    public boolean multiSelect = false;
    private boolean downloadFlag;

    /**
     * ChapterItem entries shown by the list. Their count sets the list height, and their read
     * flags set unreadCount.
     */
    ArrayList chapters;

    private Handler downloadHandler;

    private String pageId;

    private String blockId;

    private String fascicleId;

    private AdapterView.OnItemClickListener itemClickListener;

    View.OnClickListener downloadClickListener;

    View.OnClickListener checkClickListener;

    LoginCallback2 loginCallback;

    /**
     * Keys are row indexes among the currently visible child views, not chapter positions;
     * setAllChecked adds an entry when it ticks a row and removes it when it unticks one.
     */
    HashMap checkedPositions;

    public ListView listView;
    Context context;

    /** Told when chapters are ticked for a batch download. */
    ReaderListener readerListener;

    /** Whether the block is shown in a reader's chapter list. */
    public boolean showInChapterList = false;

    /**
     * Static, so one value is shared by every block. Each constructor overwrites these from
     * dimension resources.
     */
    static int downButtonWidth = 75;
    static int imageWidth = 24;
    private static int sideMargin = 40;

    private final LoadingDialog progressDialog;
    private boolean comeFromOffline = false;
    private boolean fullWidth;
    String bookName;
    int dividerMargin;
    /**
     * Static and shared across all blocks, so selecting a row in one block changes the index every
     * block sees.
     */
    static int selectedIndex;

    /**
     * Pixel height last given to the list when dividers are on. updateUIResource applies it again,
     * and computeListHeight recomputes it.
     */
    private int listHeight;
    /**
     * Counted once in the constructor; later read changes to the chapters do not update it.
     */
    private int unreadCount;
    ReaderListener pageListener;
    
    public ChapterListBlock(Context context, String bookname, String blockTitle, ArrayList items,
            String contentIdx, boolean topLine, boolean isLoading, boolean isBigLogo, boolean fUseDownload, String contentType,
            String bigLogo, boolean comeFromOffline, String pageId, String blockID, float width, float hight, boolean fullWidth, String templetType)
    {
        // Delegates with dividers turned off and isLoading passed on as bottomLine. The page id,
        // block id and fullWidth are assigned only after the delegated constructor has built the
        // list.
        this(context, bookname, blockTitle, items, contentIdx, topLine, isLoading, isBigLogo, fUseDownload, contentType, bigLogo, comeFromOffline, templetType, false);
        this.pageId = pageId;
        this.blockId = blockID;
        this.fullWidth = fullWidth;
        this.context = context;
        this.contentType = contentType;
    }
    
    public ChapterListBlock(Context context, String bookname, String blockTitle, ArrayList items,
            String contentIdx, boolean topLine, boolean bottomLine, boolean isBigLogo, boolean fUseDownload, String contentType,
            String bigLogo, boolean comeFromOffline, String templetType, boolean divider)
    {
        // The helpers are created before initListView because it installs itemClickListener on the
        // list, and countUnread runs last, after the chapters are stored.
        super(context, blockTitle, topLine, templetType);
        this.fullWidth = false;
        this.fascicleId = null;
        this.listHeight = 0;
        this.checkedPositions = new HashMap();
        this.itemClickListener = new ChapterItemClickListener(this);
        this.downloadHandler = new ChapterInfoHandler(this);
        this.downloadClickListener = new ChapterDownloadClickListener(this);
        this.checkClickListener = new ChapterCheckClickListener(this);
        this.loginCallback = new ChapterLoginCallback(this);
        this.context = context;
        this.bigLogo = bigLogo;
        this.context = context;
        chapters = items;
        contentId = contentIdx;
        bookName = bookname;
        downloadFlag = fUseDownload;
        showBigLogo = isBigLogo;
        this.contentType = contentType;
        this.comeFromOffline = comeFromOffline;
        showDivider = divider;
        
        // These dimensions go into static fields, so getItemWidth in every block uses the values
        // read by the latest constructor.
        imageWidth = (int) containerView.getResources().getDimension(R.dimen.Image_Width);
        downButtonWidth = (int) containerView.getResources().getDimension(R.dimen.bookChapterList_downButton_width);

        dividerMargin = 0;
        progressDialog = new LoadingDialog(context, false);
        progressDialog.setMessage(context.getString(R.string.boutique_reserve_progress_info));
        progressDialog.setCancelable(true);
        initListView();
        countUnread();
    }
    
    public static void setSelectedIndex(int selectedIndex)
    {
        ChapterListBlock.selectedIndex = selectedIndex;
    }

    /**
     * Chooses by the request code read from data. Code 0 treats the event as a chapter-info reply
     * and passes it to updateDownload, and 2016 downloads straight away; any other code is
     * ignored. The method returns true in all cases.
     */
    boolean handleEvent(String data, Object _event)
    {
        switch (StringUtils.getRequestCode(data))
        {
            case 0:
                updateDownload((ResponseData) _event);
                break;

           case 2016:
                startDownload();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Adds to unreadCount once for each chapter not yet read. For example, 5 chapters of which 2
     * are read give 3.
     */
    private void countUnread()
    {
        ChapterItem chapterItem = null;
        for (int i = 0; i < chapters.size(); i++)
        {
            chapterItem = (ChapterItem) chapters.get(i);
            if (!chapterItem.isRead())
            {
                unreadCount += 1;
            }
        }
    }


    /**
     * The list gets a fixed height equal to the rows times their height, so it does not scroll
     * inside the block. The row height depends on the content type and the divider setting.
     */
    private void initListView()
    {
        listView = (ListView) rootLayout.findViewById(R.id.block_inner_list);
        // the chapter panels size the block by its list
        contentView = listView;
        listView.setFocusable(false);
        if (context instanceof BookReader)
        {
            listView.setVerticalScrollBarEnabled(false);
        }
        adapter = new ChapterListAdapter(this, this.context, chapters, showBigLogo);
        listAdapter = adapter;
        listView.setAdapter(adapter);
        // For content type "47" no item click listener is set, so tapping a row does nothing here.
        if (contentType == null || !contentType.equalsIgnoreCase("47"))
        listView.setOnItemClickListener(itemClickListener);
        if(contentType != null && contentType.equalsIgnoreCase("47"))
        {
            // The cast applies to the sum of the two dimensions before the multiplication. For
            // example, 40.5 plus 20 is cut to 60, and 3 chapters then give 180 px.
            listHeight = (int)(context.getResources().getDimension(R.dimen.ListItem_height_layout) + context.getResources().getDimension(R.dimen.ListItem_height_layout_catalog_phy)) * chapters.size();
            android.view.ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = listHeight;
        }
        else if (showDivider)
         {      
             if ( ReaderPreferences.isNightTheme() && ThemeResources.isNightSkin())
             {
                 // The darker divider is used only when both the night theme and the night skin
                 // are on.
                 listView.setDivider(new ColorDrawable(0XFF42424A));
             }
             else
             {
                 listView.setDivider(new ColorDrawable(0XFFE3E3E3));
             }
             listView.setDividerHeight(1);
             // Each row gets one extra pixel for the 1 px divider. For example, 48 px rows and 10
             // chapters give 490 px.
             listHeight = (context.getResources().getDimensionPixelSize(R.dimen.ListItem_height) + 1) * chapters.size();
             android.view.ViewGroup.LayoutParams lp = listView.getLayoutParams();
             lp.height = listHeight;
         }
         else
         {
             android.view.ViewGroup.LayoutParams lp = listView.getLayoutParams();
             // Without dividers each row gets 2 extra pixels, and listHeight stays unchanged,
             // since updateUIResource uses it only when dividers are shown.
             lp.height = (context.getResources().getDimensionPixelSize(R.dimen.ListItem_height) + 2) * chapters.size();
         }
        if ((context instanceof BookReader) && listView != null)
        {
            int left = context.getResources().getDimensionPixelSize(R.dimen.chapterlistview_book_line_margin);
            int right = context.getResources().getDimensionPixelSize(R.dimen.chapterlistview_book_line_margin);
            dividerMargin = left + right;
            // New parameters are built from the current width and height, so the heights set above
            // are kept while left and right margins are added. dividerMargin records their total.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(listView.getLayoutParams().width, listView.getLayoutParams().height);
            lp1.setMargins(left, 0, right, 0);
            listView.setLayoutParams(lp1);
        }
        
        // Runs last so that the divider and line colours are set after listHeight and the layout
        // parameters are final.
        updateUIResource();
    }
    
    final int getItemWidth()
    {
        // Portrait list width minus the icon width, and minus a further 40 for content types "2"
        // and "5". For example, 320 minus 24 minus 40 gives 256.
        int width = (int) context.getResources().getDimension(R.dimen.bookChapterList_screen_port_width) - imageWidth;
        if (contentType != null
                && (contentType.equalsIgnoreCase("2") || contentType.equalsIgnoreCase("5")))
        {
            width -= sideMargin;
        }
        return width;
    }

    final void reloadChapter()
    {
        // Content type "5" needs the chapter details fetched first, and the reply leads to the
        // download. Other types download at once.
        if (contentType.equalsIgnoreCase("5"))
        {
            loadChapter(chapterId);
        }
        else
        {
            startDownload();
        }
    }

    public int getUnreadCount()
    {
        return unreadCount;
    }

    /** Whether chapters of the block may be downloaded. */
    boolean isDownloadEnabled()
    {
        return downloadFlag;
    }

    public void setReaderListener(ReaderListener readerListener)
    {
        this.readerListener = readerListener;
    }

    /** Shows the chapters again and sizes the list to them. */
    public void initItems()
    {
        // Type "47" keeps the height set in initListView. Other types are resized by
        // computeListHeight, which counts one divider pixel per row.
        if (listView != null && (contentType == null || !contentType.equalsIgnoreCase("47")))
        {
            listView.getLayoutParams().height = computeListHeight();
        }
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /** Marks the chapter as the one being read, or clears the mark. */
    public void setChapterSelected(String chapterId, boolean selected)
    {
        // The last chapter with this id wins, since indexOfChapter searches from the end. An
        // unknown id selects nothing.
        int index = indexOfChapter(chapterId);
        if (selected && index >= 0)
        {
            setSelectedItem(chapterId, index);
        }
        else if (!selected && chapterId != null && chapterId.equals(selectedName))
        {
            setSelectedName(null);
        }
    }

    /** The chapter being read. */
    public void setCurrentChapter(String chapterId)
    {
        setChapterSelected(chapterId, true);
    }

    /** The chapter as an entry of the batch download. */
    DownloadItem toDownloadItem(ChapterItem item)
    {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.setChapterSize(item.getChapterSize());
        downloadItem.setDownloadType(1);
        downloadItem.setFinished(false);
        downloadItem.setAuthorName(authorName);
        downloadItem.setBigLogo(bigLogo);
        downloadItem.setChapterId(item.getChapterId());
        downloadItem.setChapterName(item.getChapterName());
        downloadItem.setContentType(contentType);
        // A null or empty charge mode, or the text "null", is sent as "0"; startDownload applies
        // the same rule.
        downloadItem.setChargeMode(chargeMode == null || "".equals(chargeMode) || "null".equalsIgnoreCase(chargeMode)
                ? "0" : chargeMode);
        downloadItem.setContentId(contentId);
        downloadItem.setContentName(bookName);
        // Only content type "5" carries the description built by updateDownload.
        if ("5".equalsIgnoreCase(contentType))
        {
            downloadItem.setDescription(description);
        }
        downloadItem.setFilePath("");
        return downloadItem;
    }

    public void setPageListener(ReaderListener pageListener)
    {
        this.pageListener = pageListener;
    }
    
    public void setFascicleId(String fascicleId)
    {
        this.fascicleId = fascicleId;
    }

    public void setSelectedItem(String chapterID, int position)
    {
        selectedName = chapterID;
        selectedIndex = position;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
    
    public void openReader(String chapterID, String contentID)
    {
        Intent intent = null;
        // Inside a BookChapterList the reader class is chosen by content type, and an unknown type
        // makes the method return without doing anything. In any other host an empty intent
        // carries the extras.
        if (context instanceof BookChapterList)
        {  
            if (contentType.equals("1"))
            {
                intent = new Intent(context, BookReader.class);
            }     
            else if (contentType.equals("2"))
            {
                intent = new Intent(context, ComicReader.class);
            }
            else if (contentType.equals("3"))
            {
                intent = new Intent(context, MagazineReader.class);
            }
            else if (contentType.equals("5"))
            {
                intent = new Intent(context, ListeningBookActivity.class);
            }
            else if (contentType.equals("6"))
            {
                intent = new Intent(context, MnPaperReader.class);
            }
        }    
        else
        {
            intent = new Intent();
        }

        if (intent == null)
        {
            return;
        }

        // The extras come from the block's stored fields.
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", bookName);
        intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
        intent.putExtra("BIG_LOGO_TAG", bigLogo);
        intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("FASCICLE_ID_TAG", fascicleId);
        if (context instanceof BookChapterList)
        {
            context.startActivity(intent);
        }
        else
        {
            ((ReaderActionCallback)context).onReaderAction();
            ((ReaderActionCallback)context).onReaderActionWithIntent(intent);
        }
    }

    public void setBookInfo(String contentName, String authorName, String bigLogo, String chargeMode)
    {
        this.contentName = contentName;
        this.authorName = authorName;
        this.bigLogo = bigLogo;
        this.chargeMode = chargeMode;
    }

    
    public void setCheckedByTag(String tag, boolean isChecked)
    {
        // Only rows that currently have views are touched; rows scrolled out of view are not
        // changed here. A row's check box is taken to be the first child of the RelativeLayout
        // that holds the TextView tagged with this chapter.
        int count = listView != null ? listView.getChildCount() : 0;

        for (int i = 0; i < count; i++)
        {
            LinearLayout currentLayout = (LinearLayout) listView.getChildAt(i);
            int childCount2 = currentLayout.getChildCount();
            for (int j = 0; j < childCount2; j++)
            {
                View childView2 = currentLayout.getChildAt(j);
                if (childView2 instanceof RelativeLayout)
                {
                    RelativeLayout topLayout = (RelativeLayout) childView2;
                    int childCount = topLayout.getChildCount();
                    for (int k = 0; k < childCount; k++)
                    {
                        View childView = topLayout.getChildAt(k);
                        if (childView instanceof TextView)
                        {
                            TextView viewText = (TextView) childView;
                            if (tag.equals(viewText.getTag()))
                            {
                                View view = topLayout.getChildAt(0);
                                if (view instanceof CheckBox)
                                {
                                    ((CheckBox) view).setChecked(isChecked);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    public void setAllChecked(boolean isChecked)
    {
        // Ticks or unticks the check box in each visible row and stops at the first box found in
        // each RelativeLayout.
        int count = listView != null ? listView.getChildCount() : 0;
        for (int i = 0; i < count; i++)
        {
            LinearLayout currentLayout = (LinearLayout) listView.getChildAt(i);
            int childCount2 = currentLayout.getChildCount();
            for (int j = 0; j < childCount2; j++)
            {
                View childView2 = currentLayout.getChildAt(j);
                if (childView2 instanceof RelativeLayout)
                {
                    RelativeLayout topLayout = (RelativeLayout) childView2;
                    int childCount = topLayout.getChildCount();
                    for (int k = 0; k < childCount; k++)
                    {
                        View childView = topLayout.getChildAt(k);
                        if (childView instanceof CheckBox)
                        {
                            ((CheckBox) childView).setChecked(isChecked);
                            if (isChecked)
                            {
                                checkedPositions.put(i, isChecked);
                            }
                            else
                            {
                                checkedPositions.remove(i);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean updateDownload(Object _event)
    {
        // A reply that does not parse leaves the fields unchanged and starts no download, but the
        // method still returns true.
        ChapterInfo2 rsp = ChapterInfoParser.getInstance().parse((ResponseData)_event);
        if (rsp == null)
        {
            return true;
        }

        authorId = rsp.getAuthorId();
        chapterDescription = rsp.getChapterDescription();
        chapterName = rsp.getChapterName();
        chapterTag = rsp.getChapterTag();
        
        // Builds "tag||authorId,chapterDescription,detail,remark,chapterName"; StringBuffer writes
        // any null part as "null". For example, the parts t, a, d, x, r and n give "t||a,d,x,r,n".
        StringBuffer des = new StringBuffer();
        des.append(chapterTag).append("||");
        des.append(authorId).append(",");
        des.append(chapterDescription).append(",");
        des.append(rsp.getDetail()).append(",");
        des.append(rsp.getRemark()).append(",");
        des.append(chapterName);
        description = des.toString();

        startDownload();
        return true;
    }

    /**
     * The index counts visible child views, not chapters. The method returns null for a negative
     * index, when there is no list and when the list is empty.
     */
    public View getChildViewAt(int index)
    {
        if (listView == null || index < 0)
        {
            return null;
        }
        if (chapters == null || chapters.size() <= 0)
        {
            return null;
        }
        return listView.getChildAt(index);

    }

    public void startDownload()
    {
        HashMap contentInfo = new HashMap();
        contentInfo.put("contentID", contentId);
        contentInfo.put("contentName", contentName);
        contentInfo.put("authorName", authorName);
        contentInfo.put("bigLogo", bigLogo);
        if (chargeMode == null || "".equals(chargeMode) || "null".equalsIgnoreCase(chargeMode))
        {
            contentInfo.put("chargeMode", "0");
        }
        else
        {
            contentInfo.put("chargeMode", chargeMode);
        }
        //文件类型
        contentInfo.put("contentType", contentType);
        //章节id
        contentInfo.put("chapterID", chapterId);
        //章节名
        contentInfo.put("chapterName", chapterName);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DownloadParams", contentInfo);
        bundle.putInt("DownloadType", 1);
        
        // The description from updateDownload is added only for content type "5".
        if (contentType.equalsIgnoreCase("5"))
        {
            contentInfo.put("description", description);
        }

        // 通知下载模块下载
        DownloadContentController.instance(context).download(bundle);
    }
    
    public void setSelectedName(String selectedItem)
    {
        selectedName = selectedItem;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the visible row whose TextView carries this chapter id as its tag. Showing that view
     * marks the matching chapter as downloaded and hides the row's check box; hiding it shows the
     * check box again.
     */
    public void setVisibilityByTag(String tag, boolean isVisiable)
    {
        int childCount = listView != null ? listView.getChildCount() : 0;

        for (int i = 0; i < childCount; i++)
        {
            LinearLayout currentLayout = (LinearLayout) listView.getChildAt(i);
            int childCount2 = currentLayout.getChildCount();
            for (int j = 0; j < childCount2; j++)
            {
                View childView2 = currentLayout.getChildAt(j);
                if (childView2 instanceof RelativeLayout)
                {
                    RelativeLayout topLayout = (RelativeLayout) childView2;
                    int count = topLayout.getChildCount();
                    for (int k = 0; k < count; k++)
                    {
                        View childView = topLayout.getChildAt(k);
                        if (childView instanceof TextView && tag != null
                                && tag.equals(((TextView) childView).getTag()))
                        {
                            if (isVisiable)
                            {
                                ((TextView) childView).setVisibility(View.VISIBLE);
                                // 刷新chapters，置为已下载
                                for (int index = 0; index < chapters.size(); index++)
                                {
                                    String chapterID = ((ChapterItem) chapters
                                            .get(index)).getChapterId();
                                    if (tag.equalsIgnoreCase(chapterID))
                                    {
                                        ((ChapterItem) chapters.get(index))
                                                .setDownloaded(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            else
                            {
                                ((TextView) childView).setVisibility(View.GONE);
                            }

                            View view = topLayout.getChildAt(0);
                            if (view instanceof CheckBox)
                            {
                                if (isVisiable)
                                {
                                    ((CheckBox) view).setVisibility(View.GONE);
                                }
                                else
                                {
                                    ((CheckBox) view).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public int indexOfChapter(String chapterId)
    {

        // Returns -1 for an empty id and for a missing or empty chapter list.
        if (TextUtils.isEmpty(chapterId) || chapters == null || chapters.isEmpty())
        {
            return -1;
        }

        // Searches from the end, so with duplicate ids the last position is returned.
        for (int i = chapters.size() - 1; i >= 0; i--)
        {
            ChapterItem chapter = (ChapterItem) chapters.get(i);

            if (chapter != null && chapterId.equals(chapter.getChapterId()))
            {
                return i;
            }
        }
        return -1;
    }
   
    @Override
    protected void createView()
    {
        // Picks the inflated layout by fullWidth. Either layout must contain block_inner_list,
        // which initListView looks up.
        if(!fullWidth)
        {
            rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.single_list_booklist, null);
        }
        else
        {
            rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.single_list, null);
        }
    }

    /**
     * Chapter lists have no catalog page, so this does nothing.
     */
    @Override
    public void openCatalog()
    {
    }

    public void loadChapter(String chapterId)
    {
        // The reply goes to downloadHandler, which is shared by every request this block sends.
        ChapterInfoPresenter presenter = new ChapterInfoPresenter(this.context, downloadHandler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("pageId", pageId);
        bundle.putString("blockId", blockId);
        presenter.sendWithArgs(bundle);
    }

    public int computeListHeight()
    {
        // Stores and returns chapters times (row height plus 1 px of divider). For example, 12
        // chapters of 48 px give 588 px.
        listHeight = chapters.size() * (blockContext.getResources().getDimensionPixelSize(R.dimen.ListItem_height) + 1);
        return listHeight;
    }
    
    @Override
    public void updateUIResource()
    {
        super.updateUIResource();
        // Type "47" keeps the look it was given in initListView; only the adapter is refreshed.
        if (contentType == null || !contentType.equalsIgnoreCase("47"))
        {
            if (showDivider)
            {
                if (ReaderPreferences.isNightTheme() && ThemeResources.isNightSkin())
                {
                    listView.setDivider(new ColorDrawable(0XFF42424A));
                }
                else
                {
                    // In the day theme inside BookReader the divider is a drawable rather than a
                    // flat colour.
                    if(blockContext instanceof BookReader)//在阅读器
                    {
                        listView.setDivider(context.getResources().getDrawable(R.drawable.content_background_devider));
                    }
                    else
                    {
                    listView.setDivider(new ColorDrawable(0XFFE3E3E3));
                }
                }
                listView.setDividerHeight(1);
                // Applies the stored listHeight again, so computeListHeight or initListView must
                // have set it first.
                listView.getLayoutParams().height = listHeight;
            }
            else
            {
                if (containerView != null)
                {
                    LinearLayout internalLine = (LinearLayout) containerView.findViewById(R.id.interal_line);
                    // The internal line is coloured only when the block is inside BookReader; in
                    // other hosts it keeps its layout colour.
                    if(blockContext instanceof BookReader)//在阅读器
                    {
                        if ( ReaderPreferences.isNightTheme() && ThemeResources.isNightSkin())
                        {
                            internalLine.setBackgroundColor(0XFF494444);
                        }
                        else
                        {
                            internalLine
                           .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.content_background_devider));
                    }
                }
                }
            }
        }

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
}
