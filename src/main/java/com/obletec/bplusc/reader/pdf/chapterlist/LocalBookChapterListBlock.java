/*
 * List block that shows chapters or bookmarks through ChapterAdapter and keeps the current chapter
 * highlighted from "CHAPTER_LIST_PAGE" broadcasts. The one-argument constructor registers the
 * receiver at once, and attach and detach register or unregister it again, guarded by
 * receiverRegistered. setChapters stores the list, creates the adapter on first use and then
 * stretches the ListView to the full height of its rows.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beldetix.client.R;

import java.util.List;

public class LocalBookChapterListBlock extends RelativeLayout {

	Context context;

	private LayoutInflater inflater;

	OnChapterClickListener chapterListener;

	List chapters;

	ChapterAdapter adapter;

	private ListView listView;

	private IntentFilter filter;

	/**
	 * Marks the chapter of the current page on CHAPTER_LIST_PAGE broadcasts.
	 */
	private BroadcastReceiver pageReceiver = new PageChangeReceiver(this);

	/**
	 * Tracks registration so that detach never unregisters twice and attach never registers twice.
	 */
	private boolean receiverRegistered;

	public LocalBookChapterListBlock(Context context) {
		// Delegating first inflates the views; the filter exists only on this path, so blocks
		// built from XML never register the receiver.
		this(context, null);
		this.context = context;
		filter = new IntentFilter();
		filter.addAction("CHAPTER_LIST_PAGE");
		this.context.registerReceiver(pageReceiver, filter);
		receiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (filter != null && !receiverRegistered) {
			context.registerReceiver(pageReceiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (receiverRegistered) {
			context.unregisterReceiver(pageReceiver);
			receiverRegistered = false;
		}
	}

	public LocalBookChapterListBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.readlocal_chapterlist_block, this);
		listView = (ListView) findViewById(R.id.localbook_chapterlist_block_list);
		listView.setOnItemClickListener(itemListener);
		listView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * Field initializers run before any constructor body, so this listener is already set when
	 * initViews installs it.
	 */
	private AdapterView.OnItemClickListener itemListener = new ChapterItemClickListener(
			this);

	/**
	 * Measures every row with unspecified size and sets the list height to their sum plus the
	 * dividers between them; for example, three 40px rows with a 1px divider give 122px.
	 */
	private void fitListHeight(ListView listView) {
		int totalHeight = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void setChapterListener(OnChapterClickListener listener) {
		this.chapterListener = listener;
	}

	public void setChapters(List chapters) {
		this.chapters = chapters;
		// The adapter is created once and reads chapters from this block, so later calls only
		// notify it.
		if (null == adapter) {
			adapter = new ChapterAdapter(this, context);
			listView.setAdapter(adapter);
		}
		if (null != chapters) {
			adapter.notifyDataSetChanged();
			fitListHeight(listView);
		}
	}

	public void setNightMode(boolean nightMode) {
		int color = 0;
		if (nightMode) {
			color = 0xff494444;
			listView.setDivider(new ColorDrawable(color));
		} else {
			color = 0xffdadada;
			listView.setDivider(new ColorDrawable(color));
		}
		// Set after setDivider so that the new divider is 1px tall in both modes.
		listView.setDividerHeight(1);
	}
}
