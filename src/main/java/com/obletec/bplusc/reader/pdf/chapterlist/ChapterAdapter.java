/*
 * Adapts the block's chapters list to rows, reading block.chapters on every call, so the block
 * changes the data by replacing that field and notifying the adapter. Rows titled "bookmark" show
 * their save time and page; all other rows show just the title. The row at selectedPosition gets a
 * grey background.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.beldetix.client.R;

/**
 * Adapter showing the chapters and bookmarks of the list block.
 * 
 */
public class ChapterAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	final LocalBookChapterListBlock block;

	/**
	 * -1 means no row is highlighted, since positions start at 0.
	 */
	private int selectedPosition = -1;

	public ChapterAdapter(LocalBookChapterListBlock block, Context context) {
		super();
		this.block = block;
		inflater = LayoutInflater.from(block.context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getCount() {
		return block.chapters.size();
	}

	public Object getItem(int position) {
		return block.chapters.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = null;
			if (holder == null) {
				holder = new ViewHolder(block);
			}
			convertView = inflater.inflate(R.layout.bookmark_list_one_item,
					null);
			holder.titleView = (TextView) convertView.findViewById(R.id.text);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.addtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookmarkItem chapter = (BookmarkItem) block.chapters.get(position);
		String title = chapter.title;
		String state = String.valueOf(chapter.state);
		// Stored pages start at 0 while the label counts from 1, so page 0 reads as page 1.
		int page = chapter.page + 1;
		long time= chapter.time;
		// Bookmark entries carry the fixed title "bookmark" and are labelled by page and time
		// instead; chapter rows hide the time view with INVISIBLE, which keeps its space in the
		// row.
		if ("bookmark".equals(title)) {
			holder.timeView.setVisibility(View.VISIBLE);
			String timeStr=(String) DateFormat.format("yyyy-MM-dd kk:mm", time);
			holder.timeView.setText(timeStr);
			holder.titleView.setText(block.context.getResources().getString(
					R.string.about)
					+ page
					+ block.context.getResources().getString(R.string.page));
		} else {
			holder.timeView.setVisibility(View.INVISIBLE);
			holder.titleView.setText(title);
		}

		if (state != null && "selected".equals(state)) {
			holder.titleView.setTextColor(block.context.getResources().getColor(
					R.color.booklist_title_click_color));
		} else {
			holder.titleView.setTextColor(block.context.getResources().getColor(
					R.color.booklist_title_unclick_color));
		}

		// The background is set in both branches because a recycled row may still carry the grey
		// of an earlier selected position.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(0xffcccccc);
		} else {
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}
}
