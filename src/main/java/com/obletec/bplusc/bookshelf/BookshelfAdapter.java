/*
 * Binds shelf entries to grid cells. getView builds a fresh cell for a member-zone entry. For any
 * other entry it reuses or inflates a book cell, sets its shelf background and frame size, then
 * fills it by visibility and item kind: a book gets cover, progress, badges, checkbox and chapter,
 * a folder gets a folder tile, and a bookstore entry gets a badge. All sizes are read once from
 * the grid metrics in the constructor and shared by every bind method. updateItems swaps the list
 * and the select mode that bindCheckBox reads.
 */
package com.obletec.bplusc.bookshelf;


import com.obletec.bplusc.httpservice.constant.DownloadState;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.folder.FolderImageHolder;
import com.obletec.bplusc.bookshelf.folder.FolderItem;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class BookshelfAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Context context;
	/** 元素集合 */
	private List items;
	/** 布局加载器 */
	private LayoutInflater inflater;
	/** 封面辅助类 */
	private BookCoverHelper coverHelper;
	/** 封面占位区域高度 */
	private int contentHeight;
	/** 封面占位区域宽度 */
	private int contentWidth;
	/** 格子高度 */
	private int itemHeight;
	/** 格子宽度 */
	private int itemWidth;
	/** 数字格式化 */
	private DecimalFormat sizeFormat;
	// 是否为选择模式
	private boolean selectMode;

	/**
	 * Reads the cell sizes once, so later screen changes need a new adapter. The cell width is the
	 * full screen width, and both cover dimensions take the column width, which makes the cover
	 * area square.
	 */
	public BookshelfAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		ReaderPreferences.load(this.context);
		inflater = LayoutInflater.from(context);
		coverHelper = new BookCoverHelper();
		BookShelfGridMetrics metrics = new BookShelfGridMetrics(context);
		itemHeight = metrics.getItemHeight();
		itemWidth = metrics.getScreenWidth();
		contentWidth = metrics.getColumnWidth();
		contentHeight = metrics.getColumnWidth();
	}

	/**
	 * 创建格子元素布局
	 */
	private View createGridItemView() {
		// Each themed drawable and colour is set once here, at inflation; the bind methods later
		// change only sizes, visibility and content.
		View convertView = LayoutInflater.from(context).inflate(R.layout.localbookshelf_gridview_item, null);
		ImageView newReader = (ImageView) convertView.findViewById(R.id.new_reader_icon);
		newReader.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_recentlyread_icon));
		ImageView newUpdate = (ImageView) convertView.findViewById(R.id.new_book_update_icon);
		newUpdate.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_newbookupdate_icon));
		LinearLayout chapterLayout = (LinearLayout) convertView.findViewById(R.id.book_chapter_name_layout);
		chapterLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.chapter_name));
		TextView chapterName = (TextView) convertView.findViewById(R.id.book_chapter_name);
		chapterName.setTextColor(ThemeResources.getColor(R.color.local_book_chapter_name_color));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		checkBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.checkbox_selector));
		// Removing the button drawable leaves the themed background selector as the only
		// checked/unchecked image.
		checkBox.setButtonDrawable(null);
		TextView bookName = (TextView) convertView.findViewById(R.id.book_name);
		bookName.setTextColor(ThemeResources.getColor(R.color.white));
		return convertView;
	}

	/**
	 * 绑定layout
	 */
	private void styleItemLayout(View convertView, int position) {
		LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.book_shelf_item_layout);
		// AbsListView.LayoutParams is required because this layout becomes the grid's own child.
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		// Cycles through three shelf backgrounds by position, e.g. position 4 gives 4 % 3 = 1 and
		// uses the second one; getView only passes positions of 0 or more, so one branch always
		// runs.
		if (position % 3 == 0) {
			itemLayout
					.setBackgroundDrawable(ThemeResources
							.getDrawable(R.drawable.cmcc_book_shelf01));
			itemLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		} else if (position % 3 == 1) {
			itemLayout
					.setBackgroundDrawable(ThemeResources
							.getDrawable(R.drawable.cmcc_book_shelf02));
			itemLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		} else if (position % 3 == 2) {
			itemLayout.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.cmcc_book_shelf03));
			itemLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		}
		// Requests a redraw so the new background and gravity show on a recycled cell.
		itemLayout.postInvalidate();
	}

	/**
	 * 绑定下载进度
	 */
	private void bindDownloadProgress(View convertView, ShelfItem item) {
		DownloadData book = item.book;
		LocalDownloadProgressView progressBar = (LocalDownloadProgressView) convertView.findViewById(R.id.book_icon);
		// Converts bytes to megabytes, e.g. totalSize 5242880 gives 5.0, shown as "5.00". A book
		// read online and never downloaded has no size: it counts as 0, as its downloaded size does.
		String total = String.valueOf(book.totalSize);
		// Worked example: totalSize 5242880 gives "5242880", then 5242880 / 1048576 = 5.0 MB.
		double maxSize = Double.valueOf("null".equals(total) ? "0.00" : total) / (1024 * 1024);
		String dlsize = String.valueOf(book.downloadedSize);
		// A downloadedSize of -1 is also read as 0, as are empty and "null" values.
		double cursize = Double.valueOf((dlsize == null || "-1".equals(dlsize) || "".equals(dlsize) || "null"
				.equals(dlsize)) ? "0.00" : dlsize)
				/ (1024 * 1024);
		// Rounded before formatting, e.g. 1.23456 MB becomes 1.23 and then shows as "1.23".
		double totalMb = roundTwoDecimals(maxSize);// 格式化后总大小
		double downloadedMb = roundTwoDecimals(cursize);// 格式化后已下载大小
		String totalText = formatSize(totalMb);
		String downloadedText = formatSize(downloadedMb);
		String sizeText = null;
		String state = null;
		// Books that are not type 3 keep this value unless a later branch changes it, and state
		// and size text stay null.
		float progress = 1.0f; // 下载进度条
		DownloadState dsState = null;// 已存在的事物状态
		if (item.type == 3) {// 此处设置其他状态的下载进度条样式
			// The stored number is used as an ordinal into DownloadState, so it must lie within
			// the enum's range or this throws.
			dsState = DownloadState.values()[book.downloadState];// 已存在的事物状态
			switch (dsState) {// 根据事物状态显示
				case DOWNLOAD_WAIT:
					state = context.getResources().getString(R.string.download_state_waiting);
					// The text reads total first and then downloaded, e.g. "5.00M/1.23M".
					sizeText = totalText + "M/" + downloadedText + "M";
					progress = 0;
					break;
				case DOWNLOAD_STARTING:
					state = context.getResources().getString(R.string.download_state_starting);
					progress = (float) (totalMb / downloadedMb);
					sizeText = totalText + "M/" + downloadedText + "M";
					break;
				case DOWNLOAD_PAUSE:
					progress = (float) (0);// 将进度条进度设置为0
					state = context.getResources().getString(R.string.download_state_pause);
					sizeText = totalText + "M/" + downloadedText + "M";
					break;
				case DOWNLOAD_FAIL:
					sizeText = totalText + "M/" + downloadedText + "M";
					state = context.getResources().getString(R.string.download_state_pause);
					progress = 0;
					break;
				default:
					break;
			}
		}
		// These three book types always show a full bar with no text, whatever their download
		// state.
		if ("2".equals(book.bookType) || "5".equals(book.bookType) || "6".equals(book.bookType)) {
			progress = 100;
			state = "";
			sizeText = "";
		} else {
			// This also overrides the value set for DOWNLOAD_STARTING while the book is not marked
			// finished.
			if (!book.finished) {// 未下载完成
				progress = 0;
			}
		}
		progressBar.setProgress(progress, sizeText, state);
	}

	/**
	 * 绑定购书队列
	 */
	private void bindBookstoreBadge(View convertView, boolean bShow, BaseShelfItem item) {
		// 购书队列
		ImageView bookstore = (ImageView) convertView.findViewById(R.id.bookstore);
		if (bShow) {
			// 购书队列宽度偏移
			int heightOffset = (int) context.getResources().getDimension(R.dimen.local_book_cover_width_offset);
			// The badge takes the same size and bottom margin as the book cover background, so it
			// sits where a cover would.
			LinearLayout.LayoutParams bookstoreLayout = (LinearLayout.LayoutParams) bookstore.getLayoutParams();
			bookstoreLayout.height = contentHeight;
			bookstoreLayout.bottomMargin = itemHeight / 6;
			bookstoreLayout.width = contentWidth + heightOffset;
			bookstore.setLayoutParams(bookstoreLayout);
			bookstore.setImageDrawable(ThemeResources.getDrawable(R.drawable.localbookshelf_item_bookstore));
			bookstore.setVisibility(View.VISIBLE);
		} else {
			// Clearing the image and hiding the badge keeps a recycled cell from showing a badge
			// left over from an earlier item.
			bookstore.setImageDrawable(null);
			bookstore.setVisibility(View.GONE);
		}
	}

	/**
	 * 重设元素大小
	 */
	private void resizeItemFrame(FrameLayout itemFrame) {
		LinearLayout.LayoutParams itemLayout = (LinearLayout.LayoutParams) itemFrame.getLayoutParams();
		// Leaves one height offset of space above and one below the cover, e.g. contentHeight 200
		// and offset 10 give 220.
		itemLayout.height = contentHeight
				+ 2 * (int) context.getResources().getDimension(R.dimen.local_book_item_height_offset);
		// The bottom margin is a sixth of the cell height, e.g. 300 gives 50. It lifts the cover
		// above the bottom edge of the shelf background.
		itemLayout.bottomMargin = itemHeight / 6;
		itemFrame.setLayoutParams(itemLayout);
	}

	/**
	 * 创建会员专区布局
	 */
	private View createMemberZoneView() {
		// This cell is always inflated anew and never recycled, so it is set up in full each time.
		View convertView = inflater.inflate(R.layout.localbookshelf_gridview_memberzone, null);
		LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.backgroud);
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

		itemLayout
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.cmcc_book_shelf01));
		itemLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		FrameLayout itemFrame = (FrameLayout) convertView.findViewById(R.id.cover_backgroud);
		LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) itemFrame.getLayoutParams();
		itemLayoutParams.bottomMargin = itemHeight / 6;
		itemFrame.setLayoutParams(itemLayoutParams);

		ImageView coverImage = (ImageView) convertView.findViewById(R.id.bookcover_icon);
		ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
		// 报刊书架封面宽度偏移
		int heightOffset = (int) context.getResources().getDimension(R.dimen.newspaper_bookshelf_cover_width_offset);
		layoutParams.height = contentHeight;
		layoutParams.width = contentWidth + heightOffset;
		coverImage.setLayoutParams(layoutParams);
		coverImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.member_zone_default_cover));

		MaskingImageView bookIcon = (MaskingImageView) convertView.findViewById(R.id.book_icon);
		bookIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bookshelf_defaultbook));
		ViewGroup.LayoutParams layoutParamsimage = bookIcon.getLayoutParams();
		// The inner image is six sevenths of the cover area, e.g. 210 - 30 = 180.
		layoutParamsimage.height = contentHeight - (contentHeight / 7);
		layoutParamsimage.width = contentWidth - (contentWidth / 7);
		bookIcon.setLayoutParams(layoutParamsimage);
		// A throwaway DownloadData carries the last book path as its cover URL, so that
		// coverHelper can resolve a local cover file for it.
		DownloadData book = new DownloadData();
		book.coverUrl = LocalBookShelf2.lastBookPath;
		String localPath = coverHelper.getCoverPath(book);
		if (!StringUtils.isEmpty(localPath)) {
			bookIcon.setImageURI(Uri.parse(localPath));
		} else {
			bookIcon.setImageResource(R.drawable.member_zone_default_image);
		}

		// setImageURI may leave no drawable when the file cannot be decoded, so the default image
		// is set again in that case.
		Drawable bookImage = bookIcon.getDrawable();
		if (null == bookImage) {
			bookIcon.setImageResource(R.drawable.member_zone_default_image);
		}

		// getView checks this tag so that a recycled member-zone cell is not reused for a book.
		convertView.setTag("MemberZone");
		return convertView;
	}

	/**
	 * 数字格式化(保留两位小数)
	 */
	private String formatSize(double size) {
		// 保留两位小数
		if (sizeFormat == null) {
			// Created on first use and then reused; "0.00" always prints two decimals, e.g. 5.0
			// gives "5.00".
			sizeFormat = new DecimalFormat("0.00");
		}
		return sizeFormat.format(size);
	}

	/**
	 * 绑定封面
	 */
	private void bindBookCover(View convertView, ShelfItem item) {
		// 获取电子书信息
		DownloadData book = item.book;
		
		// 电子书封面
		ImageView bookIcon = (ImageView) convertView.findViewById(R.id.book_icon);
		ImageView bgCover = (ImageView) convertView.findViewById(R.id.book_cover);

		// 修改电子书封面大小
		ViewGroup.LayoutParams imageLayout = bookIcon.getLayoutParams();
		imageLayout.height = contentHeight;
		imageLayout.width = contentWidth;
		bookIcon.setLayoutParams(imageLayout);

		// 背景封面
		ViewGroup.LayoutParams layoutParams = bgCover.getLayoutParams();
		// 背景封面宽度偏移
		int heightOffset = (int) context.getResources().getDimension(R.dimen.local_book_cover_width_offset);
		layoutParams.height = contentHeight;
		layoutParams.width = contentWidth + heightOffset;
		bgCover.setLayoutParams(layoutParams);
		bgCover.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_cover));

		TextView bookName = (TextView) convertView.findViewById(R.id.book_name);
		// The title is laid over the cover at half its height, with a tenth of the height as side
		// padding, and is cut to two lines with an ellipsis.
		bookName.setWidth(contentWidth);
		bookName.setHeight(contentHeight / 2);
		bookName.setPadding(contentHeight / 10, 0, contentHeight / 10, 0);// 让文字在封面里居中
		bookName.setSingleLine(false);
		bookName.setMaxLines(2);
		bookName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		bookName.setGravity(Gravity.CENTER);

		// 本地封面路径
		String localImageUrl = coverHelper.getCoverPath(book);

		// 根据类型设置封面图片以及文件名的颜色
		if (localImageUrl != null) {
			bookIcon.setImageURI(Uri.parse(localImageUrl));
			Drawable bookImage = bookIcon.getDrawable();
			if (bookImage != null) {
				bookName.setVisibility(View.GONE);
			} else {
				bookName.setText(book.title);
				bookName.setVisibility(View.VISIBLE);
				bookName.setTextColor(coverHelper.getTextColor(context, book.bookType));
				bookIcon.setImageDrawable(coverHelper.getDefaultDrawable(book.bookType));
			}
		} else {
			bookName.setText(book.title);
			bookName.setVisibility(View.VISIBLE);
			bookName.setTextColor(coverHelper.getTextColor(context, book.bookType));
			bookIcon.setImageDrawable(coverHelper.getDefaultDrawable(book.bookType));
		}
	}

	/**
	 * 绑定文件夹封面
	 */
	private void bindFolderCover(View convertView, boolean bShow, BaseShelfItem item) {
		// 文件封面
		FolderImageHolder folderImageHolder = (FolderImageHolder) convertView.findViewById(R.id.folder);
		if (bShow) {
			// The cast only happens when the tile is shown, so callers may pass any item kind when
			// bShow is false.
			FolderItem folder = (FolderItem) item;
			folderImageHolder.bind(context, folder);
			folderImageHolder.setVisibility(View.VISIBLE);
		} else {
			// Clearing the child views stops a recycled book cell from keeping another folder's
			// thumbnails.
			folderImageHolder.removeAllViews();
			folderImageHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定阅读器图片
	 */
	private void bindReaderIcon(View convertView, ShelfItem item) {
		// 阅读器高度偏移
		int heightOffset = (int) context.getResources().getDimension(R.dimen.local_book_item_height_offset);

		// 阅读器
		ImageView readerIcon = (ImageView) convertView.findViewById(R.id.new_reader_icon);
		ViewGroup.LayoutParams layoutParams = readerIcon.getLayoutParams();
		// The overlay covers the cover plus one height offset, and it is sized on every bind
		// because cells are recycled.
		layoutParams.height = contentHeight + heightOffset;
		layoutParams.width = contentWidth;
		readerIcon.setLayoutParams(layoutParams);
		if (item.type == 1) {// 在线阅读
			readerIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_online_icon));
			readerIcon.setVisibility(View.VISIBLE);
		} else if (item.type == 2) {// 最近阅读
			readerIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_recentlyread_icon));
			readerIcon.setVisibility(View.VISIBLE);
		} else {
			readerIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定复选框
	 */
	private void bindCheckBox(View convertView, ShelfItem item) {
		// 复选框
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		// Items of type 1 never get a checkbox, even in select mode.
		if (selectMode && item.type != 1) {
			checkBox.setVisibility(View.VISIBLE);
			if (item.selected) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			// The box only shows the selection. Making it non-focusable and non-clickable lets a
			// tap reach the grid item, which toggles item.selected.
			checkBox.setFocusable(false);
			checkBox.setClickable(false);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定更新图片
	 */
	private void bindUpdateIcon(View convertView, ShelfItem item) {
		// 更新图片
		ImageView updateIcon = (ImageView) convertView.findViewById(R.id.new_book_update_icon);
		// Only items of type 1 or 2 with isUpdate 1 show the update mark.
		if ((item.type == 1 || item.type == 2) && (item.book.isUpdate == 1)) {
			updateIcon.setVisibility(View.VISIBLE);
		} else {
			updateIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定章节
	 */
	private void bindChapterName(View convertView, ShelfItem item) {
		// 获取电子书信息
		DownloadData book = item.book;
		
		// 章节
		LinearLayout chapterLayout = (LinearLayout) convertView.findViewById(R.id.book_chapter_name_layout);
		ViewGroup.LayoutParams layoutParams = chapterLayout.getLayoutParams();
		// The chapter strip is six sevenths of the cover width and a fifth of its height, e.g. 210
		// by 210 gives 180 by 42.
		layoutParams.width = contentWidth - (contentWidth / 7);
		layoutParams.height = contentHeight / 5;
		chapterLayout.setLayoutParams(layoutParams);
		TextView chapterName = (TextView) convertView.findViewById(R.id.book_chapter_name);
		// 在下载状态或者更新状态下隐藏章节信息
		if (item.type == 3 || item.type == 4) {
			chapterLayout.setVisibility(View.GONE);
		} else {
			chapterLayout.setVisibility(View.VISIBLE);
			if ("3".equals(book.bookType)) // aclb杂志
			{
				// For book type "3" the strip shows the title instead of a chapter name.
				chapterName.setText(coverHelper.getDisplayText(book.title));
			} else {
				chapterName.setText(coverHelper.getDisplayText(book.chapterName));
			}
			// The check runs on the text after getDisplayText, so a name that becomes empty still
			// hides the strip.
			if (StringUtils.isEmpty(chapterName.getText().toString())) // 章节名为空时，隐藏背景
			{
				chapterLayout.setVisibility(View.GONE);
			}
		}
	}

	/** 保留两位小数 */
	public double roundTwoDecimals(double d) {
		// Rounds half up to two places, e.g. 4.7683 becomes 4.77. new BigDecimal(double) works on
		// the exact binary value, so a value written as x.xx5 can still round down.
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public BaseShelfItem getShelfItem(int position) {
		return (BaseShelfItem) items.get(position);
	}

	/** 更新元素布局 */
	public void updateItems(List items, boolean bSelectMode) {
		// Only the list and the mode are swapped. The grid shows them once notifyDataSetChanged is
		// called.
		this.items = items;
		selectMode = bSelectMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BaseShelfItem getItem(int position) {
		return getShelfItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An out-of-range position gives null instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		BaseShelfItem item = (BaseShelfItem) items.get(position);
		// Member-zone entries are handled before any recycling and always get a new view.
		if (item.itemType == BaseShelfItem.MEMBER_ZONE) {
			return createMemberZoneView();
		}
		View itemView;
		if (item != null) {
			if (convertView == null) {
				itemView = createGridItemView();
			} else if (convertView.getTag() instanceof String && ((String) convertView.getTag()).equals("MemberZone")) {
				itemView = createGridItemView();
			} else {
				// Book cells store themselves as their tag, so the tag is the reusable view.
				itemView = (View) convertView.getTag();
			}
			// 绑定layout
			styleItemLayout(itemView, position);

			// 重新设置item大小
			FrameLayout itemFrame = (FrameLayout) itemView.findViewById(R.id.book_item_layout);
			// Styling and sizing run on every call because a recycled cell may have held an item
			// at another position.
			resizeItemFrame(itemFrame);
			
			// 上架下架
			if (item.visible) {
				if (item.itemType == BaseShelfItem.BOOK) {
					// 文件夹
					bindFolderCover(itemView, false, item);

					// 购书队列
					bindBookstoreBadge(itemView, false, item);

					itemFrame.setVisibility(View.VISIBLE);
					ShelfItem shelfItem = (ShelfItem) item;
					// 绑定封面
					bindBookCover(itemView, shelfItem);

					// 绑定下载
					bindDownloadProgress(itemView, shelfItem);

					// 阅读器
					bindReaderIcon(itemView, shelfItem);

					// 复选框
					bindCheckBox(itemView, shelfItem);

					// 更新图片
					bindUpdateIcon(itemView, shelfItem);

					// 绑定章节
					bindChapterName(itemView, shelfItem);
				} else if (item.itemType == BaseShelfItem.FOLDER) {
					itemFrame.setVisibility(View.GONE);
					// 文件夹
					bindFolderCover(itemView, true, item);

					// 购书队列
					bindBookstoreBadge(itemView, false, item);
				} else if (item.itemType == BaseShelfItem.BOOKSTORE) {
					itemFrame.setVisibility(View.GONE);
					// 文件夹
					bindFolderCover(itemView, false, item);

					// 购书队列
					bindBookstoreBadge(itemView, true, item);
				}
			} else {
				// A hidden entry keeps its slot in the grid but shows only the empty shelf
				// background.
				itemFrame.setVisibility(View.GONE);
				// 文件夹
				bindFolderCover(itemView, false, item);

				// 购书队列
				bindBookstoreBadge(itemView, false, item);
			}
			// Tags the cell with itself so that a later getView can reuse it through convertView.
			itemView.setTag(itemView);
		} else {
			itemView = convertView;
		}
		return itemView;
	}

}
