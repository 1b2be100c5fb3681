package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.reader.DownloadItem;
import android.content.Intent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ReaderActionCallback;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

import java.util.HashMap;

public class ChapterListBlock2 extends BaseView implements MainScreenCallback {

	private ListView bookAbstractList;
	TextView titleView;
	TextView countView;
	TextView subtitleView;
	TextView summaryView;
	ImageView coverImage;
	Button downloadButton;
	/**
	 * Static, so each constructor overwrites it from a dimension resource and every block uses the
	 * value read last.
	 */
	private static int interSpacing = 5;
	/**
	 * Static and overwritten on each construction, in the same way as interSpacing.
	 */
	static int downButtonWidth = 75;
	private float widthScale;
	private float heightScale;
	String bigLogo;
	int viewMode;
	ChapterInfo presenter;
	String contentKey;
	String contentId;
	private String contentName;
	String sourceId;
	String sourceName;
	String authorName;
	String chargeMode;
	boolean isFree;
	String contentType;
	Context context;
	CheckBox checkBox;
	/**
	 * Shared by every block: setChapterSelected on any block sets it to 0 or -1 for all of them.
	 */
	static int currentIndex = 0;
	public boolean expanded = false;
	String chapterId;
	String chapterName;
	ReaderListener readerListener;
	private ChapterListAdapter chapterAdapter;
	LinearLayout upperDivider;
	LinearLayout lowerDivider;
	private boolean offlineMode;
	boolean chargeable = false;
	
	/** Whether the block is shown in a reader's chapter list. */
	public boolean showInChapterList = false;

	public static void setCurrentIndex(int index) {
		currentIndex = index;
	}
	
    /**
     * The delegated constructor already runs initViews, so sourceId, sourceName and the two scales
     * are still unset while the views are built.
     */
    public ChapterListBlock2(Context context, String title, String key, String id, ChapterInfo presenter,
                             boolean isOffLine,boolean isFree, String contentType, String logo, String sourceId, String sourceName, float widthScale, float heightScale, String bookTitle, boolean chargeable) {
        this(context, title, key, id, presenter, isOffLine, isFree, contentType, logo, bookTitle, chargeable);
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }
	
	public ChapterListBlock2(Context context, String title, String key, String id, ChapterInfo presenter, boolean isOffLine, boolean isFree, String contentType, String logo, String bookTitle, boolean chargeable) {
		super(context, title, false, bookTitle);
		
		this.context = context;
		this.bigLogo = logo;
		viewMode = 1;
        this.presenter = presenter;
        this.contentKey = key;
        this.contentId = id;
        offlineMode = isOffLine;
        this.isFree = isFree;
        this.contentType = contentType;
        this.chargeable = chargeable;
        // getDimension returns a float and the cast truncates it; for example, 5.7 pixels becomes
        // 5.
        interSpacing = (int) this.appContext.getResources().getDimension(R.dimen.Latest_Update_Image_Interspacce);
        downButtonWidth = (int) this.appContext.getResources().getDimension(R.dimen.bookChapterList_downButton_width);
        // The chapter identity is fixed here and is later used by downloads, by openChapter and by
        // setChapterSelected.
        this.chapterId = presenter.getChapterId();
        this.chapterName = presenter.getChapterName();
		// initViews reads rootView, so createContentView must have set it by this point.
		initViews();
	}

	@Override
	protected void createContentView() {
		rootView = (LinearLayout) inflater.inflate(R.layout.double_line_list_bookchapterlist, null);
        // upperDivider is the same view that initViews and updateUIResource look up as
        // interal_line_list.
        upperDivider = (LinearLayout) rootView.findViewById(R.id.interal_line_list);
    }

	@Override
	public void refresh() 
	{
	}

	private void initViews() 
	{
		LinearLayout interalLine = (LinearLayout) rootView.findViewById(R.id.interal_line_list);
		interalLine.setBackgroundDrawable(new ColorDrawable(0xFFE3E3E3));
		// Only inside BookReader are the line's width and height kept while equal left and right
		// margins are added from a dimension resource.
		if (this.context instanceof BookReader) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(interalLine.getLayoutParams().width, interalLine.getLayoutParams().height);
			params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.chapterlistview_book_line_margin), 0, context.getResources().getDimensionPixelSize(R.dimen.chapterlistview_book_line_margin), 0);
			interalLine.setLayoutParams(params);
		}	
		bookAbstractList = (ListView) rootView.findViewById(R.id.block_inner_list_bookabstract);
		bookAbstractList.setFocusable(false);
		// The adapter receives this block so it can read the block's chapter and offline state
		// when it builds rows.
		chapterAdapter = new ChapterListAdapter(ChapterListBlock2.this, context, offlineMode);
		bookAbstractList.setAdapter(chapterAdapter);
		bookAbstractList.setOnItemClickListener(itemClickListener);
		// The listener consumes move events, so they are not passed on to the list.
		bookAbstractList.setOnTouchListener(new ChapterListTouchListener(this));

		// Applies the theme once the views and the adapter exist.
		updateUIResource();
	}

	/**
	 * Picks the width for the current orientation and subtracts interSpacing; for example, a
	 * portrait width of 300 and a spacing of 5 give 295.
	 */
	final int getItemWidth() {
        int itemWidth = 0;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	itemWidth = (int) context.getResources().getDimension(R.dimen.bookChapterList_screen_land_width);
        } else {
        	itemWidth = (int) context.getResources().getDimension(R.dimen.bookChapterList_screen_port_width);
        }
        itemWidth -= interSpacing;
        return itemWidth;
    }

	@Override
	public void updateUIResource() {
		super.updateUIResource();
        LinearLayout interalLine = (LinearLayout) rootView.findViewById(R.id.interal_line_list);
        // Checks host from the base class rather than context before replacing the line background
        // with the divider drawable.
        if (host instanceof BookReader) {
        	interalLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.content_background_devider));
        }
        // Guards calls that arrive before initViews has created the adapter.
        if (chapterAdapter!=null) {
			chapterAdapter.notifyDataSetChanged();
		}
    }
	
	/**
	 * Each listener object holds this block and calls back into its package-level methods, such as
	 * onDownloadClicked and openChapter.
	 */
	View.OnClickListener buttonClickListener = new ChapterButtonClickListener(this);

	final void onDownloadClicked() {
		startDownload();
	}
	
	
	/**
	 * Packs the chapter's fields into a string map that DownloadContentController reads from the
	 * bundle; the name and author come from setBookInfo.
	 */
	public void startDownload() {
        HashMap<String, String> downloadParams = new HashMap<String, String>();
		downloadParams.put("contentID", contentId);
		downloadParams.put("contentName", contentName);
		downloadParams.put("authorName", authorName);
		downloadParams.put("bigLogo", bigLogo);
		
		// A null or empty charge mode, or the text "null" in any case, becomes "0"; for example,
		// "NULL" gives "0" and "2" stays "2".
		if (chargeMode==null || "".equals(chargeMode) || "null".equalsIgnoreCase(chargeMode)) {
			downloadParams.put("chargeMode", "0");
		} else {
			downloadParams.put("chargeMode", chargeMode);
		}
		
		downloadParams.put("contentType", contentType);
		downloadParams.put("chapterID", chapterId);
		downloadParams.put("chapterName", chapterName);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("DownloadParams", downloadParams);
		bundle.putInt("DownloadType", 1);
		
		DownloadContentController.instance(context).download(bundle);
	}

    View.OnClickListener rowClickListener = new ChapterRowClickListener(this);
	
	LoginCallback2 loginSuccessCallback = new ChapterLoginSuccessCallback(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener(this);
	
	LoginCallback2 loginFailCallback = new ChapterLoginFailCallback(this);

	public void setReaderListener(ReaderListener readerListener) {
		this.readerListener = readerListener;
	}

	public void setBookInfo(String contentName, String authorName,	String bigLogo, String chargeMode) {
		this.contentName = contentName;
		this.authorName = authorName;
		this.bigLogo = bigLogo;
		this.chargeMode = chargeMode;
    }

	/**
	 * Walks only the rows the ListView currently has attached, so rows scrolled out of view are
	 * untouched. tag must be non-null, and every row must be a LinearLayout whose children are all
	 * RelativeLayouts, or a cast fails.
	 */
	public void setCheckedByTag(String tag, boolean isChecked) {
		if (bookAbstractList != null) {
			int groupsCount = bookAbstractList.getChildCount();
			for (int i=0; i<groupsCount; i++) {
				LinearLayout item = (LinearLayout) bookAbstractList.getChildAt(i);
				int childCount = item.getChildCount();
				for (int j=0; j<childCount; j++) {
					RelativeLayout childRelative = (RelativeLayout) item.getChildAt(j);
					int childrenCount = childRelative.getChildCount();
					for (int k=0; k<childrenCount; k++) {
						View childItem = childRelative.getChildAt(k);
						if (childItem instanceof TextView) {
							TextView textView = (TextView) childItem;
							if (tag.equals(textView.getTag())) {
								// The check box is expected to be the first child of the
								// RelativeLayout that holds the tagged TextView.
								View checkBox = childRelative.getChildAt(0);
								if (checkBox instanceof CheckBox) {
									((CheckBox)checkBox).setChecked(isChecked);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void updateDividerBackground(boolean isNightModel) {
		// The night colour is used only when both the argument and the global night setting are
		// on; otherwise the day look depends on whether the context is BookReader.
		if (isNightModel && ThemeResources.isNightModeEnabled()) {
	        // Both dividers must be set; if either is null, nothing changes.
	        if (upperDivider != null && lowerDivider != null) {
	        	upperDivider.setBackgroundColor(0xFF494444);
	        	lowerDivider.setBackgroundColor(0xFF494444);
	        }
		} else {
	        if (upperDivider != null && lowerDivider != null) {
	    		if (context instanceof BookReader) {
	    			upperDivider.setBackgroundResource(R.drawable.content_background_devider);
	    			lowerDivider.setBackgroundResource(R.drawable.content_background_devider);
	    		} else {
	    			upperDivider.setBackgroundColor(0xFFDADADA);
	    			lowerDivider.setBackgroundColor(0xFFDADADA);
	    		}
	        }
		}
	}

	public void updateCurrentIndex(int idx) {
		currentIndex = idx;
		if (chapterAdapter != null) {
			chapterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null tag returns at once. Unlike setCheckedByTag, row children that are not
	 * RelativeLayouts are skipped rather than cast.
	 */
	public void setItemVisibleByTag(String tag, boolean isVisible) {
		if (tag == null) {
			return;
		}

		if (bookAbstractList != null) {
			int groupsCount = bookAbstractList.getChildCount();
			for (int i=0; i<groupsCount; i++) {
				LinearLayout item = (LinearLayout) bookAbstractList.getChildAt(i);
				int childCount = item.getChildCount();
				for (int j=0; j<childCount; j++) {
					View child = item.getChildAt(j);
					if (child instanceof RelativeLayout) {
						RelativeLayout childRelative = (RelativeLayout) item.getChildAt(j);
						
						int childrenCount = childRelative.getChildCount();
						for (int k=0; k<childrenCount; k++) {
							View childItem = childRelative.getChildAt(k);
							if (childItem instanceof TextView) {
								TextView textView = (TextView) childItem;
								if (tag.equals(textView.getTag())) {
									// The tagged text and the first-child check box are toggled
									// oppositely: showing the text hides the check box, and hiding
									// it shows the check box.
									if (isVisible) {
										textView.setVisibility(View.VISIBLE);
									} else {
										textView.setVisibility(View.GONE);
									}
									
									View checkBox = childRelative.getChildAt(0);
									if (checkBox instanceof CheckBox) {
										if (isVisible) {
											checkBox.setVisibility(View.GONE);
										} else {
											checkBox.setVisibility(View.VISIBLE);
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

	/**
	 * Sets only the first CheckBox in each RelativeLayout of the attached rows; the break stops
	 * the search for that layout.
	 */
	public void checkAllItems(boolean isChecked) {
		if (bookAbstractList != null) {
			int groupsCount = bookAbstractList.getChildCount();
			for (int i=0; i<groupsCount; i++) {
				LinearLayout item = (LinearLayout) bookAbstractList.getChildAt(i);
				int childCount = item.getChildCount();
				for (int j=0; j<childCount; j++) {
					RelativeLayout childRelative = (RelativeLayout) item.getChildAt(j);
					
					int childrenCount = childRelative.getChildCount();
					for (int k=0; k<childrenCount; k++) {
						View childItem = childRelative.getChildAt(k);
						if (childItem instanceof CheckBox) {
							CheckBox checkBox = (CheckBox) childItem;
							checkBox.setChecked(isChecked);
							break;
						}
					}
				}
			}
		}
	}
	
	/** Same as {@link #checkAllItems(boolean)}. */
	public void setAllChecked(boolean isChecked) {
		checkAllItems(isChecked);
	}

	/** Marks the block's chapter as the one being read when it is that chapter. */
	public void setChapterSelected(String chapterId, boolean selected) {
		// A null id never matches, so the index becomes -1.
		boolean mine = chapterId != null && chapterId.equals(this.chapterId);
		// A matching id with selected true gives 0; any other case gives -1, which also clears the
		// mark set by another block because the field is static.
		updateCurrentIndex(mine && selected ? 0 : -1);
	}

	/** Redraws the block for night (or day) reading. */
	public void setNightMode(boolean nightMode) {
		// The dividers are recoloured first, and then updateUIResource reapplies theme resources
		// and redraws the adapter.
		updateDividerBackground(nightMode);
		updateUIResource();
	}

	boolean isOfflineMode() {
		return offlineMode;
	}

	/** Opens the block's chapter in the reader. */
	void openChapter() {
		Intent intent = new Intent();
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		// The reader receives contentKey under the book name key.
		intent.putExtra("BOOKNAME_TAG", contentKey);
		intent.putExtra("BIG_LOGO_TAG", bigLogo);
		intent.putExtra("COME_FROM_OFFLINE", offlineMode);
		// A callback context gets both calls in this order; otherwise only contentType "1" starts
		// BookReader, and any other type opens nothing.
		if (context instanceof ReaderActionCallback) {
			((ReaderActionCallback) context).onReaderAction();
			((ReaderActionCallback) context).onReaderActionWithIntent(intent);
		} else if ("1".equals(contentType)) {
			intent.setClass(context, BookReader.class);
			context.startActivity(intent);
		}
	}

	/** The block's chapter as an entry of the batch download. */
	DownloadItem toDownloadItem() {
		// Carries the same fields as startDownload, with download type 1, the same charge-mode
		// rule, finished set to false and an empty file path.
		DownloadItem item = new DownloadItem();
		item.setDownloadType(1);
		item.setFinished(false);
		item.setAuthorName(authorName);
		item.setBigLogo(bigLogo);
		item.setChapterId(chapterId);
		item.setChapterName(chapterName);
		item.setContentType(contentType);
		item.setChargeMode(chargeMode == null || "".equals(chargeMode) || "null".equalsIgnoreCase(chargeMode)
				? "0" : chargeMode);
		item.setContentId(contentId);
		item.setContentName(contentName);
		item.setFilePath("");
		return item;
	}
}
