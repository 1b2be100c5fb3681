/*
 * Shows a book's chapters as a fixed-height ListView block and turns row actions into reader
 * launches or chapter downloads. A row tap goes through ChapterItemClickListener to openReader. A
 * download button goes through DownloadClickListener, a login check and LoginDownloadAction to
 * downloadAfterLogin. For content type "5", that first requests chapter info, and the reply comes
 * back through ChapterHandler to dispatchMessage and onDownloadInfoLoaded before startDownload
 * runs. The listeners share this block's package-private fields: chapterId and chapterName are set
 * before an open or download, and checkedPositions collects ticked rows.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.DownloadSelectionListener;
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
import com.obletec.bplusc.login.LoginModel;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChapterListBlock extends BaseView implements MainScreenCallback
{
    Context context;
    String bigLogo;
    /**
     * Chapter rows in list order; the row ids and tags read by the click listeners are indexes
     * into this list.
     */
    ArrayList<ChapterItem> items;
    public ListView chapterListView;
    public ChapterListAdapter chapterAdapter;
    /**
     * Set from leftWrap; when true the list gets a one-pixel themed divider and its height is kept
     * in listHeight.
     */
    boolean dividerEnabled = false;
    String contentId;
    String bookName;
    private boolean downloadFlag;
    DownloadSelectionListener downloadCallback;
    boolean showSelection;
    private String productType;
    private String productTitle;
    private String productId;
    private String pageId;
    private String blockId;
    /**
     * Chapter the next open or download acts on; the click listeners write both fields, and
     * onDownloadInfoLoaded may replace chapterName.
     */
    String chapterId;
    String chapterName;
    /**
     * Product summary built by onDownloadInfoLoaded; it stays null until chapter info has been
     * parsed, and only content type "5" sends it.
     */
    String description = null;
    String authorName;
    /**
     * Static, so each new block overwrites it from its own resources for every instance;
     * getContentWidth subtracts it from the screen width.
     */
    static int imageWidth = 24;
    static int downloadButtonWidth = 75;
    private String contentName;
    String remark;
    String chargeMode;
    String contentType;
    private boolean comeFromOffline = false;
    /**
     * Extra indent taken off the content width for content types "2" and "5".
     */
    private static int indentWidth = 40;
    private boolean useSingleLayout = false;
    public boolean selectable = false;
    /**
     * Counted once at construction; setItemDownloaded later flags items without changing it.
     */
    private int undownloadedCount;
    private String fascicleId = null;

    /**
     * Row height times row count, stored by setupListView and getListHeight; with dividers on,
     * updateUIResource reapplies it as the list height.
     */
    private int listHeight = 0;

    /** The chapter just read; its row is highlighted once, the next time it is shown. */
    public String notifyReadChapterId;

    /**
     * Raw map from row index to true for ticked rows; CheckBoxClickListener keys it by the
     * checkbox tag, setAllChecked by visible child index.
     */
    HashMap checkedPositions = new HashMap();

    private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener(this);

    /**
     * Receives replies to loadChapterContent requests and hands them to dispatchMessage.
     */
    private Handler handler = new ChapterHandler(this);

    View.OnClickListener downloadClickListener = new DownloadClickListener(this);

    View.OnClickListener checkBoxClickListener = new CheckBoxClickListener(this);

    /**
     * Runs after the login check started by a download button, then continues with canDownload and
     * downloadAfterLogin.
     */
    LoginCallback2 loginAction = new LoginDownloadAction(this);

    private final LoadingDialog progressDialog;

    /**
     * Of the extra arguments, pageId, blockId and leftWrap are kept, written after the other
     * constructor has run (leftWrap to dividerEnabled).
     */
    public ChapterListBlock(final Context context, final String name,  final String title, final ArrayList items, final String contentId,
                 final boolean showSelection, final boolean downloadFlag, final String contentType, final String bigLogo, final boolean isOffline, final String pageId, final String blockId, final float leftPadding, final float rightPadding, final String reserate, final boolean leftWrap)
    {
        // The delegated constructor already builds the list, so pageId and blockId are still null
        // during that set-up; openReader and loadChapterContent read them later.
        this(context, name, title, items, contentId, showSelection, downloadFlag, contentType, bigLogo, isOffline, reserate, leftWrap);
        this.pageId = pageId;
        this.blockId = blockId;

        dividerEnabled = leftWrap;


    }

    public ChapterListBlock(final Context context, final String name,  final String title, final ArrayList items, final String contentId,
            final boolean showSelection, final boolean downloadFlag, final String contentType, final String bigLogo, final boolean isOffline,
			final String reserate, final boolean leftWrap)
    {
          // blockView and contentLayout are read right after this call, so the base constructor
          // has to have created them.
          super(context, title, false, reserate);

          this.context = context;
          this.bigLogo = bigLogo;
          this.context = context;
          this.items = items;
          this.contentId = contentId;
          this.bookName = name;
          this.downloadFlag = downloadFlag;
          this.showSelection = showSelection;
          this.contentType = contentType;
          this.comeFromOffline = isOffline;

		  this.dividerEnabled = leftWrap;
          // Dimensions come as float pixels and the cast truncates them, so 24.7 becomes 24.
          imageWidth = (int)blockView.getResources().getDimension(R.dimen.Image_Width);
          downloadButtonWidth = (int)blockView.getResources().getDimension(R.dimen.bookChapterList_downButton_width);
          progressDialog = new LoadingDialog(context, false);
          progressDialog.setMessage(context.getString(R.string.boutique_reserve_progress_info));
          progressDialog.setCancelable(true);
          // This call must follow the assignments above, because setupListView reads items,
          // showSelection, contentType and dividerEnabled.
          setupListView();


          countUndownloaded();
     }


    /**
     * Codes arrive as text from ChapterHandler. "0" is a chapter info reply for
     * onDownloadInfoLoaded, 2016 starts the download directly, and any other code is ignored. The
     * result is always true.
     */
    boolean dispatchMessage(String code, Object data)
    {
        switch(StringUtils.toInt(code))
        {
            case 0:
                this.onDownloadInfoLoaded((ResponseData) data);
                break;
	        case 2016:
			this.startDownload();
			break;
            default:
                break;
        }

        return true;
    }

     /**
      * Adds to the field rather than resetting it, so it runs only once, from the constructor.
      */
     private void countUndownloaded() {

        for (ChapterItem item : items) {
            if (!item.isDownloaded()) {
                undownloadedCount++;
            }
        }
    }


    /**
     * Binds the adapter and sets the list to the full height of all its rows at once.
     */
    private void setupListView()
    {
    	chapterListView = (ListView)contentLayout.findViewById(R.id.block_inner_list);
        chapterListView.setFocusable(false);
        chapterAdapter = new ChapterListAdapter(this, context, items, showSelection);
        listAdapter = chapterAdapter;
        chapterListView.setAdapter(chapterAdapter);
        // Type "47" rows get no item-click listener, so tapping them opens no reader.
        if (contentType == null || (!contentType.equalsIgnoreCase("47")))
        {
        	chapterListView.setOnItemClickListener(itemClickListener);
        }
        if (contentType != null && contentType.equalsIgnoreCase("47"))
        {
        	// Type "47" rows are taller. The two float dimensions are added and truncated, then
        	// multiplied by the row count: (48.0 + 20.5) gives 68, and 68 × 5 rows gives 340
        	// pixels. The value is both stored and applied.
        	listHeight = chapterListView.getLayoutParams().height = (int)(context.getResources().getDimension(R.dimen.ListItem_height) +
        			context.getResources().getDimension(R.dimen.ListItem_height_layout_catalog_phy)) * items.size();
        } else if(dividerEnabled){
            // The dark divider is used only when both the night-theme preference and the night
            // skin are on.
            if(ReaderPreferences.isNightTheme() && ThemeResources.isNightSkin()){
                chapterListView.setDivider(new ColorDrawable(0xFF42424A));
            } else {
    	        chapterListView.setDivider(new ColorDrawable(0xFFE3E3E3)); // 亮色分割线
            }

			chapterListView.setDividerHeight(1);
            // Each row adds one pixel for its divider, so 60-pixel rows × 10 items give 610.
            listHeight = chapterListView.getLayoutParams().height = (context.getResources().getDimensionPixelSize(R.dimen.ListItem_height) + 1) * items.size();
		} else {
			// Same height, but it is not stored, so listHeight stays 0; updateUIResource leaves
			// the height alone in this case.
			chapterListView.getLayoutParams().height = (context.getResources().getDimensionPixelSize(R.dimen.ListItem_height) + 1) * items.size();
		}
        // Reapplies theme colours; with dividers on it also resets the height to listHeight, which
        // is why that branch stores it.
        updateUIResource();
    }


	final int getContentWidth()
	{
		// Portrait screen width minus the image column: 320 − 24 gives 296, and types "2" and "5"
		// lose 40 more, giving 256.
		int width = (int) context.getResources().getDimension(R.dimen.bookChapterList_screen_port_width) - imageWidth;

        if (contentType != null)
        {
        	if (contentType.equalsIgnoreCase("2") || contentType.equalsIgnoreCase("5"))
            {
                width -= indentWidth;

            }
        }
        return width;
	}

	final void downloadAfterLogin()
    {
        // A type "5" download needs the description built from chapter info, so the info is
        // requested and startDownload runs from its reply; other types download at once.
        if (contentType.equalsIgnoreCase("5"))
        {
        	loadChapterContent(chapterId);
        }
        else
        {
        	startDownload();
        }
    }


    public int getUndownloadedCount() {
        return undownloadedCount;
    }



    /**
     * Shows the rows again as the block is now set up (selectable or not) and sizes the list to
     * them.
     */
    public void buildItems()
    {
        // Type "47" keeps the taller height set in setupListView; other types get the height
        // recomputed by getListHeight.
        if (chapterListView != null && (contentType == null || !contentType.equalsIgnoreCase("47")))
        {
            chapterListView.getLayoutParams().height = getListHeight();
        }
        if (chapterAdapter != null)
        {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    /** Chapters are downloaded only for a logged-in user. */
    final boolean canDownload()
    {
        return LoginModel.isLoggedIn();
    }

    public void setDownloadCallback(DownloadSelectionListener downloadCallback){
        this.downloadCallback = downloadCallback;
    }

    public void setFascicleId(String fascicleId) {
    	this.fascicleId = fascicleId;
    }
    /**
     * Only a BookChapterList host starts a reader itself, choosing by content type: "1"
     * BookReader, "2" ComicReader, "3" MagazineReader, "5" ListeningBookActivity, "6"
     * MnPaperReader. Any other type returns without opening anything. Other hosts get an intent
     * with no target but the same extras.
     */
    public void openReader(String chapterId, final String chapterName)
    {
    	Intent intent = null;

        if (context instanceof BookChapterList)
        {
            if(contentType.equals("1"))
            {
            	intent = new Intent(context, BookReader.class);
            }
            else if(contentType.equals("2"))
            {
                intent = new Intent(context, ComicReader.class);
            }
            else if(contentType.equals("3"))
            {
            	intent = new Intent(context, MagazineReader.class);
            }
            else if (contentType.equals("5"))
        	{
            	intent = new Intent(context, ListeningBookActivity.class);
        	}
            else if(contentType.equals("6")){
                intent = new Intent(context, MnPaperReader.class);
            }
        } else
        {
        	intent = new Intent();
        }

        if (intent == null)
        {
            return;
        }

        intent.putExtra("CONTENT_ID_TAG", contentId);
        // The chapter extra comes from the chapterId field, which ChapterItemClickListener sets
        // before calling.
        intent.putExtra("CHAPTER_ID_TAG", this.chapterId);
        intent.putExtra("BOOKNAME_TAG",bookName);
        intent.putExtra("DOWNLOAD_FLAG",downloadFlag);
        intent.putExtra("BIG_LOGO_TAG", bigLogo);
        intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("FASCICLE_ID_TAG",fascicleId);

        // Other hosts are cast to ReaderActionCallback, told of the action, and then handed the
        // intent.
        if(context instanceof BookChapterList)
        {
        	context.startActivity(intent);
        }
        else
        {
        	((ReaderActionCallback)context).onReaderAction();
        	((ReaderActionCallback)context).onReaderActionWithIntent(intent);

        }


    }

    /**
     * The bookName argument goes into contentName, which startDownload sends; the bookName field
     * from the constructor stays the name used for reader intents and DownloadItem names.
     */
    public void setBookInfo(final String bookName, final String authorName, final String bigLogo, final String chargeMode)
    {
        this.contentName = bookName;
        this.authorName = authorName;
        this.bigLogo = bigLogo;
        this.chargeMode = chargeMode;
    }

    /**
     * 设置item的选中状态
     */
    public void setCheckedByTag(final String chapterId, final boolean checked)
    {
    	// Only rows currently laid out are ListView children, so an off-screen chapter is not
    	// touched. Each row must be a LinearLayout whose RelativeLayout holds a TextView tagged
    	// with the chapter id and the CheckBox as its first child. checkedPositions is not updated
    	// here.
    	if (chapterListView != null)
        {
    		final int count = chapterListView.getChildCount();

            for (int i = 0; i < count; i++)
            {
                LinearLayout linear = (LinearLayout)chapterListView.getChildAt(i);
		        final int size = linear.getChildCount();

                for (int j = 0; j < size; j++)
                {
                    View view = linear.getChildAt(j);
                    if (view instanceof RelativeLayout)
                    {
                        RelativeLayout relative = (RelativeLayout)view;
                        final int layoutSize = relative.getChildCount();
                        for (int m = 0; m < layoutSize; m++)
                        {
                            View layoutView = relative.getChildAt(m);
                            if (layoutView instanceof TextView)
                            {
                                //为减少刷新次数，只在触碰的chapter上做设置
                                if (chapterId.equals(((TextView)layoutView).getTag()))
                                {
        		                    View checkView = relative.getChildAt(0);
        		                    if (checkView instanceof CheckBox)
                                    {
        		    	                ((CheckBox)checkView).setChecked(checked);
        	                        }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 全选/全不选
     */
    public void setAllChecked(final boolean checked)
    {
    	// Ticks or clears the first CheckBox in each RelativeLayout of every visible row; the
    	// break stops after one CheckBox per layout.
    	if (chapterListView != null)
        {
            final int count = chapterListView.getChildCount();

            for (int i = 0; i < count; i++)
            {
                LinearLayout linear = (LinearLayout)chapterListView.getChildAt(i);
		        final int size = linear.getChildCount();

                for (int j = 0; j < size; j++)
                {
                    View view = linear.getChildAt(j);
                    if (view instanceof RelativeLayout)
                    {
                        RelativeLayout relative = (RelativeLayout)view;
                        final int layoutSize = relative.getChildCount();

                        for (int m = 0; m < layoutSize; m++)
                        {
                            View layoutView = relative.getChildAt(m);
                            if (layoutView instanceof CheckBox)
                            {
                                ((CheckBox)layoutView).setChecked(checked);

                                if (checked)
                                {
                                    // The key is the visible child index i, and the adapter is
                                    // refreshed once for every checkbox changed.
                                    checkedPositions.put(i, checked);
                                }
                                else
                                {
                                    checkedPositions.remove(i);
                                }
                                chapterAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
         }
    }

    public boolean onDownloadInfoLoaded(final Object message)
    {
        // A null parse result leaves every field unchanged and starts no download; the method
        // still returns true.
        ChapterInfo2 info = ChapterInfoParser.getInstance().parse((ResponseData)message);
        if (info != null)
        {
            this.productType = info.getProductType();
            this.productTitle = info.getProductTitle();

            // The chapter name from the reply replaces the one set by the click listener.
            this.chapterName = info.getChapterName();
            this.productId = info.getProductId();
            // 格式: 产品ID||类型,标题,价格,价格说明,章节名
            this.description = this.productId + "||" + this.productType + ',' + this.productTitle + ',' + info.getPrice() + ',' + info.getPriceDescription() + ',' + this.chapterName;

        	// With product "p1", type "2", title "T", price "100", price note "n" and chapter "c",
        	// description is "p1||2,T,100,n,c" when the download starts.
        	this.startDownload();

        }

        return true;
    }

    public void startDownload()
    {
        HashMap params = new HashMap();
        params.put("contentID", this.contentId);
        params.put("contentName", this.contentName);
        params.put("authorName", this.authorName);
        params.put("bigLogo", this.bigLogo);
        // A null, empty or literal "null" charge mode is sent as "0".
        if(this.chargeMode != null && !"".equals(this.chargeMode) && !"null".equalsIgnoreCase(this.chargeMode))
        {
            params.put("chargeMode", this.chargeMode);
        }
        else
        {
            params.put("chargeMode", "0");
        }

        params.put("contentType", this.contentType);
        params.put("chapterID", this.chapterId);
        params.put("chapterName", this.chapterName);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DownloadParams", params);
        // Download type 1 is also the type CheckBoxClickListener gives its DownloadItem.
        bundle.putInt("DownloadType", 1);
        if (contentType.equalsIgnoreCase("5"))
        {
            // Only type "5" sends description, which is null unless onDownloadInfoLoaded has
            // already run.
            params.put("description", description);
        }

        DownloadContentController.getInstance(this.context).download(bundle);
    }

    public void loadChapterContent(final String param)
    {
    	// A new presenter is made for each request and given this block's handler, whose messages
    	// go to dispatchMessage.
    	ChapterInfoPresenter presenter = new ChapterInfoPresenter(context, handler);
        Bundle bundle = new Bundle();

        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", param);
        bundle.putString("pageId", pageId);
        bundle.putString("blockId", blockId);
        presenter.sendWithArgs(bundle);
    }

    public void setItemDownloaded(final String chapterId, final boolean downloaded)
    {
        if (chapterListView != null)
        {
		    // Works only on visible rows, matching the TextView whose tag is the chapter id; 0 and
		    // 8 are View.VISIBLE and View.GONE. Items are flagged only when the matching row is on
		    // screen.
		    final int count = chapterListView.getChildCount();
            for (int i = 0; i < count; i++)
	        {
		        LinearLayout linear = (LinearLayout)chapterListView.getChildAt(i);
                final int size = linear.getChildCount();
                for (int j = 0; j < size; j++)
		        {
		            View parent = linear.getChildAt(j);
                    if (parent instanceof RelativeLayout)
                    {
				        RelativeLayout relative = (RelativeLayout)linear.getChildAt(j);
				        final int layoutSize = relative.getChildCount();

                        for (int m = 0; m < layoutSize; m++)
				        {
				            View layoutView = relative.getChildAt(m);

                            if (layoutView instanceof TextView)
                            {
					            //为减少刷新次数，只在触碰的chapter上做设置
					            if (chapterId.equals(((TextView)layoutView).getTag()))
					            {
                                    if (downloaded)
                                    {
                                        ((TextView)layoutView).setVisibility(0);
                                        // Every item with the same id, compared ignoring case, is
                                        // flagged, and the adapter is refreshed on each pass of
                                        // this loop.
                                        for (int n =0; n < items.size(); n++)
							            {
                                            if (chapterId.equalsIgnoreCase(items.get(n).getChapterId()))
                                            {
                                                items.get(n).setDownloaded(true);
							                }
							                chapterAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    else
                                    {
                                        ((TextView)layoutView).setVisibility(8);
					                }

                                    // The row's first child is taken as its CheckBox; it is hidden
                                    // once the chapter is downloaded and shown again otherwise.
                                    View checkView = relative.getChildAt(0);
				                    if (checkView instanceof CheckBox)
                                    {
                                        if (downloaded)
                                        {
                                            ((CheckBox)checkView).setVisibility(8);
                                        }
                                        else
                                        {
                                            ((CheckBox)checkView).setVisibility(0);
					                    }
                                    }
                                }
                            }
                        }
                    }
                }
            }
         }
    }

    @Override
    protected void inflateContentView()
    {
        // Both layouts must contain block_inner_list, which setupListView looks up.
        if (!useSingleLayout)
        {
            contentLayout = (LinearLayout)inflater.inflate(R.layout.single_list_booklist, null);
        }
        else
        {
            contentLayout = (LinearLayout)inflater.inflate(R.layout.single_list, null);
        }
    }
    @Override
    public void release()
    {

    }
    public int getListHeight()
    {
        // Recomputed on each call from hostContext's resources as (row pixels + 1 divider pixel) ×
        // rows, so (60 + 1) × 4 gives 244.
        listHeight = items.size() * (hostContext.getResources().getDimensionPixelSize(R.dimen.ListItem_height) + 1);
        return listHeight;
    }

	@Override
	public void updateUIResource() {
		super.updateUIResource();
        // Type "47" keeps its own height and gets no divider or line styling.
        if (contentType == null || (!contentType.equalsIgnoreCase("47")))
        {
			if(dividerEnabled)
            {
                if (ReaderPreferences.isNightTheme() && ThemeResources.isNightSkin())
                {
                    chapterListView.setDivider(new ColorDrawable(0xFF42424A)); // 目录黑夜
                }
                else
                {
                    // Inside a BookReader host the divider is a drawable resource rather than a
                    // flat colour.
                    if (hostContext instanceof BookReader)
                    {
                        chapterListView.setDivider(context.getResources().getDrawable(R.drawable.content_background_devider));
                    }
				    else
                    {
					    chapterListView.setDivider(new ColorDrawable(0xFFE3E3E3));
				    }
			    }

			    chapterListView.setDividerHeight(1);
			  	// Restores the height stored by setupListView or getListHeight.
			  	chapterListView.getLayoutParams().height = listHeight;
		    }
            else
            {

				 // Without dividers, only a BookReader host recolours the block's inner line: dark
				 // for night mode, the divider drawable otherwise.
				 if (blockView != null)
				 {
					 LinearLayout line = (LinearLayout) blockView.findViewById(R.id.interal_line);
					 if (hostContext instanceof BookReader)
                     {
                         if (ReaderPreferences.isNightTheme() && ThemeResources.isNightSkin())
                         {
                            line.setBackgroundColor(0xFF494444); // 目录黑夜
                         }
                         else
                         {
                             line.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.content_background_devider));
                         }

                     }
		         }
			}
		}

		if( chapterAdapter != null)
		  chapterAdapter.notifyDataSetChanged();
    }

}
