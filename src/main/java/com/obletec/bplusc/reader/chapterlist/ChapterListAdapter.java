/*
 * Backs a chapter list view with a list of OnlineChapterInfo rows, taking its settings from a
 * ChapterListBlock. The block's fields pick which row layout is inflated and how each row is
 * bound: contentType, selectable, dividerEnabled, showSelection, checkedPositions, its listeners
 * and its widths. Each getView call also builds a DownloadChapterInfo from the chapter and the
 * block's book fields. For a downloadable chapter it hands that object to the block's
 * downloadCallback, so drawing a row also registers it. Rows are reused through a
 * ChapterListViewHolder kept as the view tag, and the constructor writes showSelection into the
 * block rather than the adapter.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.model.OnlineChapterInfo;
import com.obletec.bplusc.reader.DownloadChapterInfo;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.ArrayList;

public final class ChapterListAdapter extends BaseAdapter
{
	/**
	 * The list is stored by reference, so items later added to or removed from ALitem show up in
	 * getCount and getView. Every element is cast to OnlineChapterInfo when bound.
	 */
	public ChapterListAdapter(ChapterListBlock chapterListBlock, Context context, ArrayList ALitem, boolean showSelection)
	{
		super();
		this.reader = chapterListBlock;
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getView reads reader.showSelection, so the adapter built most recently decides selection
		// mode for every adapter on the same block.
		chapterListBlock.showSelection = showSelection;
		this.items = ALitem;
	}

	@Override
	public final int getCount() 
	{
		return this.items.size();
	}

	@Override
	public final Object getItem(final int pos) 
	{
		return this.items.get(pos);
	}

	@Override
	public final long getItemId(final int pos)
	{
		// The id is just the position, so ids shift when the list order changes.
		return pos;
	}

	@Override
	public final android.view.View getView(final int pos, android.view.View convertView, ViewGroup parent)
	{
		String chapterName = null;
		OnlineChapterInfo onlineChapterInfo = null;
		boolean isChapterDownloadable = false;
		ChapterListViewHolder holder = null;
		// Read once per call and used at the end to cap the title width.
		int actualWidth = reader.getContentWidth();
	
		int chapterOrderNum = pos;
		// A null size string selects the layouts without a size column, even for content types "2"
		// and "5".
		String chapterSizeStr = ((OnlineChapterInfo) this.items.get(pos)).getFileSize();
        onlineChapterInfo = (OnlineChapterInfo) this.items.get(chapterOrderNum);
		// A fresh DownloadChapterInfo is built on every call, recycled rows included: download
		// type 1, not completed, empty download URL, with book fields copied from the block.
		DownloadChapterInfo ui = new DownloadChapterInfo();
		ui.setFileSize(onlineChapterInfo.getFileSize()); // 文件大小
		ui.setDownloadType(1);
		ui.setCompleted(false);
		ui.setAuthorName(reader.authorName);
		ui.setBigLogo(reader.bigLogo);
		ui.setChapterId(onlineChapterInfo.getChapterId());// 章节ID
		ui.setChapterName(onlineChapterInfo.getChapterName());// 章节名称
		ui.setContentType(reader.contentType);// 内容类型
	    // A null, empty or literal "null" (any case) charge mode is stored as "0".
	    if(reader.chargeMode==null||"".equals(reader.chargeMode)||"null".equalsIgnoreCase(reader.chargeMode))
	    {
	         ui.setChargeMode("0");
	    }
	    else
	    {
	    	 ui.setChargeMode(reader.chargeMode);// 内容计费类型
	    }
		ui.setContentId(reader.contentId);// 内容ID
		ui.setContentName(reader.bookName);// 内容名称
		ui.setDownloadUrl("");
		isChapterDownloadable = ((OnlineChapterInfo) this.items.get(pos)).isDownloadable();
		// The layout is chosen only when no view is being recycled. For example, selectable with
		// contentType "2", a non-null size and dividerEnabled inflates
		// chapter_list_multidownload_text_with_size. Not selectable with contentType "1" inflates
		// list_one_icon_text.
		if (null == convertView)
		{
			if (reader.selectable)
			{
				if (reader.contentType != null && chapterSizeStr != null &&
					(reader.contentType.equalsIgnoreCase("2") ||
					 reader.contentType.equalsIgnoreCase("5")))
				{
					if (reader.dividerEnabled)
					{
						convertView = (LinearLayout)this.inflater.inflate(R.layout.chapter_list_multidownload_text_with_size, null);
					}
					else
					{
						convertView = (LinearLayout)this.inflater.inflate(R.layout.multidownload_list_one_icon_text2_with_size, null);
					}
				}
				else
				{
					if (reader.dividerEnabled)
					{
						convertView = (LinearLayout)this.inflater.inflate(R.layout.chapter_list_one_icon_text2, null);
					}
					else
					{
						convertView = (LinearLayout)this.inflater.inflate(R.layout.list_one_icon_text2, null);
					}
				}
			}
			else
			{
				if (reader.contentType != null && chapterSizeStr != null &&
					(reader.contentType.equalsIgnoreCase("2") ||
					 reader.contentType.equalsIgnoreCase("5")))
				{
					convertView = this.inflater.inflate(R.layout.list_one_icon_text_with_size, null);
				}
				else
				{
					convertView = this.inflater.inflate(R.layout.list_one_icon_text, null);
				}
			}
			// Some layouts lack the size text, checkbox or status view, so findViewById can return
			// null for those fields; the null checks below allow for that.
			holder = new ChapterListViewHolder(this);
			
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.list_one_icon_text_layout);
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.title.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.sizeText = (TextView) convertView.findViewById(R.id.text_size);
			if (null != holder.sizeText)
			{
				holder.sizeText.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
			}
			
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.chapter_checkbox_download_status);
			if (holder.checkBox != null)
			{
				holder.checkBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.multidownload_checkbox_style));
			}
			holder.downloadStatus = (TextView)convertView.findViewById(R.id.chpater_text_download_status);
			if (holder.downloadStatus != null)
			{
				holder.downloadStatus.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
			}
			// Visibility is set once at creation and again after binding, so a recycled row is
			// updated for its new chapter.
			updateDownloadVisibility(convertView, holder, isChapterDownloadable);
			
			holder.downloadButton = (Button) convertView.findViewById(R.id.buttondownload);//下载按钮
			// A focusable button inside a ListView row would take focus from the row and block
			// item clicks.
			holder.downloadButton.setFocusable(false);//设置下载按钮不可获得焦点
			
			// The holder saved here is what the else branch reads back for recycled views.
			convertView.setTag(holder);	
		}
		else
		{
			holder = (ChapterListViewHolder) convertView.getTag();
		}
		
		// A NullPointerException anywhere in this binding is printed and skips the rest of the
		// block. The width and selection setup after the catch still runs.
		try
		{
			String title = ((OnlineChapterInfo) this.items.get(chapterOrderNum)).getChapterName();
			if (title == null)
			{
				title = "";
			}
            String chapterId=((OnlineChapterInfo) this.items.get(chapterOrderNum)).getChapterId(); // 获取章节ID;
			String titles = title.replace("\ue003", "");
			titles = StringUtils.formatText(titles);
			titles = StringUtils.cleanText(titles).replaceAll("&nbsp;", " ")
											.replaceAll("&mdash;", " ")
											.replaceAll("&ldquo;", " ")
											.replaceAll("&rdquo;", " ");
			holder.title.setText(titles);
			//checkbok赋值
			if (null != holder.checkBox)
			{
				// The box is checked when checkedPositions has a non-null entry for this position.
				holder.checkBox.setChecked(reader.checkedPositions.get(pos)==null? false : true);
				holder.checkBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.multidownload_checkbox_style));
			}
			updateDownloadVisibility(convertView, holder, isChapterDownloadable);
			
			//添加数据大小
			if (holder.sizeText != null)
			{
				holder.sizeText.setText(" "+chapterSizeStr);
			}
			chapterName = ((OnlineChapterInfo) this.items.get(pos)).getChapterName();
			if (chapterName == null)
			{
				chapterName = "";
			}
			if(chapterName.indexOf("\ue003")>0)
			{
				chapterName = chapterName.replaceAll("\ue003", "  ");
			}
			chapterName = chapterName.replaceAll("\ue003", "  ");
			
			chapterName = StringUtils.cleanText(StringUtils.formatText(chapterName));
			chapterName = chapterName.replaceAll("&nbsp;", " ").replaceAll("&mdash;", " ").replaceAll("&ldquo;", 
					" ").replaceAll("&rdquo;", " ");
			holder.title.setText(chapterName);
			// Rows start in the unclicked color. The first rendered row whose chapterId matches
			// notifyReadChapterId, ignoring case, gets the click color. The id is then cleared, so
			// the highlight is applied once.
			holder.title.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
				
			if(reader.notifyReadChapterId!=null&&reader.notifyReadChapterId.equalsIgnoreCase(chapterId))
			{
				holder.title.setTextColor(ThemeResources.getColor(R.color.booklist_title_click_color));
				reader.notifyReadChapterId = null;
			}
					
			// For content types "1", "2" and "5", both the row's divider and the block's
			// interal_line view are colored. The night color is used only when the night theme
			// preference and the night skin are both on.
			if (reader.contentType != null) {
				if ((reader.contentType.equalsIgnoreCase("1"))||
					(reader.contentType.equalsIgnoreCase("2"))||
					(reader.contentType.equalsIgnoreCase("5"))) {
					holder.divider = (LinearLayout)convertView.findViewById(R.id.chapterlist_interal_line);
					LinearLayout divider = (LinearLayout)reader.getView().findViewById(R.id.interal_line);
					if (ReaderPreferences.isNightTheme() && ThemeResources.isNightSkin()) {
						if (holder.divider != null)
						{
							holder.divider.setBackgroundColor(0xff494444);
						}
						if (divider != null)
						{
							divider.setBackgroundColor(0xff494444);
						}
					} else {
						if (holder.divider != null)
						{
							holder.divider.setBackgroundColor(0xffdadada);
						}
						if (divider != null)
						{
							divider.setBackgroundColor(0xffdadada);
						}
					}
					if (holder.itemLayout != null)
					{
						holder.itemLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.boolist_list_item_bg));
					}
				}
			}

			// addDownloadItem receives a new DownloadChapterInfo each time a downloadable row is
			// rendered, including on every scroll back to it.
			if (((OnlineChapterInfo) this.items.get(pos)).isDownloadable()) {
			    reader.downloadCallback.addDownloadItem(ui);
			}
			
			// The free icon shows only for charge type 0 when contentType is not "47"; a null
			// contentType counts as not "47".
			if ((((OnlineChapterInfo) this.items.get(pos)).getChargeType() == 0) && (null == reader.contentType || !reader.contentType.equalsIgnoreCase("47")))
			{//免费章节标识
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon
						.setBackgroundResource(R.drawable.cmcc_reader_icon_free);
			} else {
				holder.icon.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// In selection mode the title is capped at the content width minus downloadButtonWidth,
		// e.g. 720 − 120 = 600. The hidden button and the checkbox are tagged with the position,
		// and the status view with the chapterId, so the block's shared listeners can tell which
		// row fired.
		if (reader.showSelection)
		{
			holder.title.setMaxWidth(actualWidth - reader.downloadButtonWidth);
			holder.downloadButton.setVisibility(android.view.View.GONE);
			holder.downloadButton.setOnClickListener(reader.downloadClickListener);
			holder.downloadButton.setTextColor(Color.BLACK);
			holder.downloadButton.setTag(pos);
			holder.checkBox.setOnClickListener(reader.checkBoxClickListener);
			holder.checkBox.setTag(pos);
			holder.downloadStatus.setTag(((OnlineChapterInfo)items.get(pos)).getChapterId());
		} else
		{
			// Outside selection mode, free chapters get the plain content width and charged
			// chapters get the content width plus imageWidth.
			if (((OnlineChapterInfo) this.items.get(chapterOrderNum)).getChargeType() == 0){
				holder.title.setMaxWidth(actualWidth);
			}else{
				holder.title.setMaxWidth(actualWidth + reader.imageWidth);
			}
			holder.downloadButton.setVisibility(android.view.View.GONE);
		}
		
		// Content type "47" overrides any earlier width with a fixed 800.
		if((reader.contentType != null) && reader.contentType.equalsIgnoreCase("47"))
   	 	{
			holder.title.setMaxWidth(800);
   	 	}
		

		return convertView;
	}
	
	/**
	 * 下载入口点可见性更新处理
	 * 
	 * @param convertView
	 * @param holder
	 * @param isChapterDownloadable
	 */
	private void updateDownloadVisibility(android.view.View convertView, ChapterListViewHolder holder, boolean isChapterDownloadable)
	{
		// Only content types "2" and "5" are affected. A downloadable chapter shows the status
		// text and hides the checkbox, while any other chapter shows a non-focusable checkbox and
		// hides the status. Other types keep their layout's defaults.
		if ("2".equals(reader.contentType) || "5".equals(reader.contentType))
		{
			if (isChapterDownloadable)
			{
				holder.checkBox.setVisibility(View.GONE);
				holder.downloadStatus.setVisibility(View.VISIBLE);
			}else
			{
			    holder.checkBox.setVisibility(View.VISIBLE);
			    holder.downloadStatus.setVisibility(View.GONE);
			    holder.checkBox.setFocusable(false);
			}
		}
	}
	
	private Context context;
	private ArrayList items;
	private LayoutInflater inflater;

	/**
	 * The block whose state drives all row rendering and receives the download items.
	 */
	final ChapterListBlock reader;
}
