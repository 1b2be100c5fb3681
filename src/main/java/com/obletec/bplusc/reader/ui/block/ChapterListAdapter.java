/*
 * Binds one row layout in two modes, chosen by the constructor: one row per ChapterItem of a
 * ChapterListBlock, or a single row for a ChapterListBlock2. Each bind reads the owning block's
 * fields: its selection, checked positions, multi-select and download flags. Changing those fields
 * and refreshing the list redraws the rows. In latest-chapter mode the bound views are handed back
 * to the block.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.ArrayList;

/**
 * The rows of a chapter list block (one per chapter) or of a latest-chapter block (its one
 * chapter). A row shows the chapter name (tagged with the chapter id), whether it is downloaded,
 * a download button and, when chapters are picked for a batch download, a check box. The chapter
 * being read is drawn in the highlight colour.
 */
public class ChapterListAdapter extends BaseAdapter {

    /**
     * Exactly one of block and block2 is non-null; block2 != null selects latest-chapter mode
     * throughout.
     */
    private final ChapterListBlock block;

    private final ChapterListBlock2 block2;

    private final ArrayList chapters;

    private final LayoutInflater inflater;

    private final boolean showIcon;

    public ChapterListAdapter(ChapterListBlock block, Context context, ArrayList chapters, boolean showIcon) {
        this.block = block;
        this.block2 = null;
        this.chapters = chapters;
        this.inflater = LayoutInflater.from(context);
        this.showIcon = showIcon;
    }

    public ChapterListAdapter(ChapterListBlock2 block2, Context context, boolean offline) {
        this.block = null;
        this.block2 = block2;
        this.chapters = null;
        this.inflater = LayoutInflater.from(context);
        this.showIcon = false;
    }

    @Override
    public int getCount() {
        if (block2 != null) {
            // One row once the block has a chapter id, none before that.
            return block2.chapterId != null ? 1 : 0;
        }
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // In latest-chapter mode the only position, 0, maps to the block's presenter.
        return block2 != null ? block2.presenter : chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep earlier text, tags, listeners and visibility, so each bind below sets
        // all of them again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_one_icon_text2, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.text);
        TextView status = (TextView) convertView.findViewById(R.id.chpater_text_download_status);
        Button download = (Button) convertView.findViewById(R.id.buttondownload);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.chapter_checkbox_download_status);
        View icon = convertView.findViewById(R.id.icon);
        icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        if (block2 != null) {
            bindLatest(title, status, download, check);
        } else {
            bindChapter(position, title, status, download, check);
        }
        return convertView;
    }

    private void bindChapter(int position, TextView title, TextView status, Button download, CheckBox check) {
        ChapterItem item = (ChapterItem) chapters.get(position);
        title.setText(item.getChapterName());
        title.setTag(item.getChapterId());
        // Highlighting needs both the static selectedIndex and the block's selectedName to match.
        // With selectedIndex 3 and a different chapter id at position 3, the row stays plain.
        boolean current = position == ChapterListBlock.selectedIndex && item.getChapterId() != null
                && item.getChapterId().equals(block.selectedName);
        title.setTextColor(ThemeResources.getColor(current ? R.color.booklist_title_click_color
                : R.color.chapterlist_item_text_bg));
        boolean downloaded = item.isDownloaded();
        // The label text is always the same; only its visibility marks the download state.
        status.setText(R.string.downloaded);
        status.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        // The click listeners read the row position back from this tag.
        download.setTag(position);
        download.setOnClickListener(block.downloadClickListener);
        // Shown only when downloads are enabled, the chapter is not downloaded and multi-select is
        // off. In multi-select the check box takes its place for chapters not yet downloaded.
        download.setVisibility(block.isDownloadEnabled() && !downloaded && !block.multiSelect ? View.VISIBLE : View.GONE);
        check.setTag(position);
        check.setOnClickListener(block.checkClickListener);
        // Set from the map on every bind, since a recycled box would otherwise keep its old tick.
        check.setChecked(block.checkedPositions.containsKey(position));
        check.setVisibility(block.multiSelect && !downloaded ? View.VISIBLE : View.GONE);
    }

    private void bindLatest(TextView title, TextView status, Button download, CheckBox check) {
        title.setText(block2.chapterName);
        title.setTag(block2.chapterId);
        // currentIndex 0 marks the single chapter as the one being read.
        title.setTextColor(ThemeResources.getColor(ChapterListBlock2.currentIndex == 0
                ? R.color.booklist_title_click_color : R.color.chapterlist_item_text_bg));
        // With no presenter the chapter counts as not downloaded.
        boolean downloaded = block2.presenter != null && block2.presenter.isDownloaded();
        status.setText(R.string.downloaded);
        status.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        download.setOnClickListener(block2.buttonClickListener);
        // && binds before ||, so the button is hidden when downloaded or when the chapter is
        // neither chargeable nor free. For example, not downloaded and free shows it.
        download.setVisibility(downloaded || !block2.chargeable && !block2.isFree ? View.GONE : View.VISIBLE);
        check.setOnClickListener(block2.rowClickListener);
        check.setVisibility(block2.expanded && !downloaded ? View.VISIBLE : View.GONE);
        // The block gets the views of the latest bind; each bind replaces them.
        block2.titleView = title;
        block2.downloadButton = download;
        block2.checkBox = check;
    }
}
