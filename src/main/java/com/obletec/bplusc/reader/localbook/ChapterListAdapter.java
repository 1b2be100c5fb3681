/*
 * Binds a LocalBookChapterListBlock's chapter list to a list view, reading the count, the items
 * and the highlighted entry from that block's shared state. Each row inflates a one-line layout,
 * reuses it through a ChapterItemHolder stored as its tag, hides its time field and colours the
 * title to mark the block's current entry. An untitled row shows the first-page label when the
 * block's firstPage flag is set.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.beldetix.client.R;

/**
 * 将书籍章节标题显示到listview中
 *
 */
public class ChapterListAdapter extends BaseAdapter {

    final LocalBookChapterListBlock block;

    private LayoutInflater inflater;

    /**
     * 初始化
     *
     * @param context
     */
    public ChapterListAdapter(LocalBookChapterListBlock localBookChapterListBlock, Context context) {
        super();
        block = localBookChapterListBlock;
        inflater = LayoutInflater.from(block.context);
    }

    /**
     * 得到项的数量
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return block.chapters.size();
    }

    /**
     * 得到项的数据
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // 目录中item的数据
        return block.chapters.get(position);
    }

    /**
     * 得到项的数据ID
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the position and not the chapter when the
        // list changes.
        return position;
    }

    /**
     * 得到项的布局
     *
     * @param position 位置
     * @param convertView 视图
     * @param parent 父类
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 视图缓存
        ChapterItemHolder viewHolder = null;
        // A null convertView means no recycled row exists, so a new row is inflated and its views
        // are cached in a holder. Otherwise the holder stored as the tag is reused.
        if (convertView == null) {
            if (null == viewHolder) {
                viewHolder = new ChapterItemHolder(block);
            }
            convertView = inflater.inflate(R.layout.bookmark_list_one_item, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.text);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.addtime);
            // INVISIBLE hides the time field but keeps its space in the layout.
            viewHolder.timeView.setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterItemHolder) convertView.getTag();
        }

        // 目录中item的数据
        BookmarkItem entry = (BookmarkItem) block.chapters.get(position);
        String title = entry.title;
        String href = entry.href;
        long offset = entry.offset;
        // The unselected colour is set on every bind, because a recycled row may still carry the
        // selected colour.
        viewHolder.titleView.setTextColor(block.context.getResources().getColor(R.color.booklist_title_unclick_color));
        if (block.currentEntry != null) {
            // Entries with a non-empty href match the current entry by href. Entries without one
            // match by offset, so an entry at offset 0 matches a current entry at offset 0.
            if (href != null && href.length() > 0) {
                if (href.equals(block.currentEntry.href)) {
                     viewHolder.titleView.setTextColor(block.context.getResources().getColor(R.color.booklist_title_click_color));
                }
            } else {
                if (offset == block.currentEntry.offset) {
                    viewHolder.titleView.setTextColor(block.context.getResources().getColor(R.color.booklist_title_click_color));
                }
            }
        }

        // A null or empty title falls back to the first-page string only when firstPage is set.
        // Otherwise the raw title, which may be null, is shown.
        String name = (block.firstPage && (title == null || "".equals(title))) ? block.context.getString(R.string.chapter_first_page) : title;
        viewHolder.titleView.setText(name);
        return convertView;
    }
}
