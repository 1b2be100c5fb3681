package com.obletec.bplusc.reader.chapterlist;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches one row's child views, found once at inflate, so recycled rows skip findViewById. Fields
 * stay null when the inflated layout lacks that view, and divider is only filled in during
 * binding.
 */
class ChapterListViewHolder {
	TextView title;

	ImageView icon;

	TextView sizeText; // 下载大小

	CheckBox checkBox; // 下载CheckBox
	
	TextView downloadStatus; // 下载状态

	Button downloadButton;
	
	LinearLayout divider;

	RelativeLayout itemLayout;
	
	final ChapterListAdapter adapter;
	
	ChapterListViewHolder(ChapterListAdapter listAdapter)
    {
        adapter = listAdapter;
    }
}
