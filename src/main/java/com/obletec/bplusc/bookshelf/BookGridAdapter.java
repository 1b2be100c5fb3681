/*
 * Supplies the bookshelf grid with one view per downloaded book. Each view is drawn as a shelf
 * slot holding a cover, a title and, for some content types, the recent chapter. The constructor
 * reads cell sizes from BookShelfGridMetrics once, and every later sizing step derives from those
 * four numbers. getView checks the position and data, reuses or inflates the themed item view,
 * sets the shelf background by position and sizes the cover frame. It then binds cover and chapter
 * only for items whose selected flag is set, taking cover paths, title colours, default covers and
 * chapter text from the shared BookCoverHelper.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.List;

/**
 * 本地书展示表格适配器
 * 
 */
public class BookGridAdapter extends BaseAdapter {
    
    /**
     * 上下文对象
     */
    private Context context;
    
    /**
     * 列表数据
     */
    private List items;

    /**
     * 项目宽度
     */
    private int itemWidth;

    /**
     * 项目高度
     */
    private int itemHeight;

    /**
     * 内容宽度
     */
    private int contentWidth;

    /**
     * 内容高度
     */
    private int contentHeight;

    /**
     * 封面规则转换帮助类
     */
    private BookCoverHelper formatter;

    /**
     * 构造方法
     * @param context 上下文
     * @param items 列表数据
     */
    public BookGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

        ReaderPreferences.load(context);

        formatter = new BookCoverHelper();

        // 生成Metrics
        BookShelfGridMetrics scm = new BookShelfGridMetrics(context);
        // The sizes are fixed at construction; later getView calls reuse them rather than
        // measuring again.
        itemHeight = scm.getItemHeight(); // 本地书高度
        // itemWidth takes the full screen width, not a column width, and becomes the width of
        // every shelf slot's layout params in applyItemStyle.
        itemWidth = scm.getScreenWidth(); // 本地书宽度
        contentWidth = scm.getColumnWidth(); // 内容宽度
        // Both content dimensions take the column width, so the cover area is square: a 140 px
        // column gives a 140 by 140 icon.
        contentHeight = scm.getColumnWidth(); // 内容高度
        
    }

    /**
     * Only replaces the list reference; nothing here tells the grid that the data changed.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * 首次加载时创建界面，包括Icon、cover、BookName等等控件并做样式处理
     * @return item层View对象
     */
    private View createItemView() {
        // 新建View
        LayoutInflater inflater = LayoutInflater.from(context);
        // Theme drawables and colours are applied here once per inflated view; recycled views keep
        // them, so per-item binding only changes sizes, text and images.
        View item = inflater.inflate(R.layout.local_search_gridview_item, null);
        ImageView bookIconBg = (ImageView)item.findViewById(R.id.book_icon);
        bookIconBg.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bookshelf_defaultbook));
        ImageView bookCover = (ImageView) item.findViewById(R.id.book_cover);
        bookCover.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_cover));
        LinearLayout bookChapterNameLayout = (LinearLayout) item
                .findViewById(R.id.book_chapter_name_layout);
        bookChapterNameLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.chapter_name));
        TextView bookChapterName = (TextView) item.findViewById(R.id.book_chapter_name);
        bookChapterName.setTextColor(ThemeResources.getColor(R.color.local_book_chapter_name_color));
        TextView bookName = (TextView) item.findViewById(R.id.book_name);
        bookName.setTextColor(ThemeResources.getColor(R.color.white));
        return item;
    }

    /**
     * 根据当前位置设置书的背景图
     * @param item Item 对象
     * @param pos 位置
     */
    private void applyItemStyle(View item, int pos) {
        //  设置背景
        LinearLayout layoutBg = (LinearLayout) item.findViewById(R.id.book_shelf_item_layout);
        // Fresh params with the fixed slot size are set on every bind, sizing each slot to
        // itemWidth by itemHeight.
        AbsListView.LayoutParams bookLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        layoutBg.setLayoutParams(bookLayoutParams);

        // The position modulo 3 cycles through three shelf images; position 4 gives 4 % 3 = 1 and
        // the second image. The position is never negative here because getView rejects that
        // first.
        if (pos % 3 == 0) {
            layoutBg.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_book_shelf01));
            layoutBg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }
        else if (pos % 3 == 1) {
            layoutBg.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_book_shelf02));
            layoutBg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }
        else if (pos % 3 == 2) {
            layoutBg.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_book_shelf03));
            layoutBg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }
        // postInvalidate requests a redraw with the new background and may be called from any
        // thread.
        layoutBg.postInvalidate();
    }

    /**
     * 为最近阅读章节名称设值并做相应样式处理
     * @param item Item对象
     * @param data 封面数据
     */
    private void bindChapterName(View item, DownloadData data) {
        // 章节名称
        LinearLayout bookChapterNameLayout = (LinearLayout) item
                .findViewById(R.id.book_chapter_name_layout);
        ViewGroup.LayoutParams layoutParams = bookChapterNameLayout.getLayoutParams();
        // The banner takes six sevenths of the content width and a fifth of its height: a 140 px
        // content area gives 140 - 20 = 120 wide and 28 high.
        layoutParams.width = contentWidth - contentWidth / 7;
        layoutParams.height = (contentHeight) / 5;
        bookChapterNameLayout.setLayoutParams(layoutParams);
        TextView bookChapterName = (TextView) item.findViewById(R.id.book_chapter_name);
        // Only content types "2", "5" and "6" show a recent-chapter banner; any other type,
        // including a null one, hides it with GONE so it takes no space.
        if ("2".equals(data.contentType) || "5".equals(data.contentType) || "6".equals(data.contentType)) {
            bookChapterName.setText(formatter.getChapterText(data.recentChapter));
            bookChapterNameLayout.setVisibility(View.VISIBLE);
        }
        else {
            bookChapterNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 为ItemLayout计算尺寸
     * @param rl FrameLayout
     */
    private void sizeItemLayout(FrameLayout rl) {
        LinearLayout.LayoutParams bookItemLayoutParams = (LinearLayout.LayoutParams) rl
                .getLayoutParams();
        // getDimension returns a float that is cast to int before doubling, so an offset of 6.5
        // becomes 6 and adds 12; with a 140 px content height the frame is 152 high.
        bookItemLayoutParams.height = (contentHeight)
                + (int) context.getResources().getDimension(
                        R.dimen.local_book_item_height_offset)
                * 2;
        // The bottom margin is a sixth of the slot height, e.g. 30 px for a 180 px slot.
        bookItemLayoutParams.bottomMargin = itemHeight / 6;
        rl.setLayoutParams(bookItemLayoutParams);
    }

    /**
     * 为书数据绑定数据绑定数据
     * @param item 本地书View
     * @param data 数据
     */
    @SuppressWarnings("deprecation")
    private void bindBookItem(View item, DownloadData data) {
        LocalDownloadProgressView bookIcon = (LocalDownloadProgressView) item
                .findViewById(R.id.book_icon);
        ImageView bookCover = (ImageView) item.findViewById(R.id.book_cover);
        ViewGroup.LayoutParams params = bookIcon.getLayoutParams();
        params.height = contentHeight;
        params.width = contentWidth;
        bookIcon.setLayoutParams(params);
        // The progress view is set to 100 percent with empty labels, so it draws as complete.
        bookIcon.setProgress(100f, "", "");

        int deltaY = (int) context.getResources().getDimension(
                R.dimen.local_book_cover_width_offset);
        ViewGroup.LayoutParams coverParams = bookCover.getLayoutParams();
        coverParams.height = contentHeight;
        // The cover frame is wider than the icon by the dimension offset, while both share the
        // content height.
        coverParams.width = contentWidth + deltaY;
        bookCover.setLayoutParams(coverParams);

        TextView bookName = (TextView) item.findViewById(R.id.book_name);
        bookName.setWidth(contentWidth);
        // The title box is half the content height with a tenth of that height as side padding: 70
        // high with 14 px padding for 140. It shows at most two lines, ending with an ellipsis.
        bookName.setHeight((contentHeight) / 2);
        bookName.setPadding((contentHeight) / 10, 0, (contentHeight) / 10, 0);
        bookName.setSingleLine(false);
        bookName.setMaxLines(2);
        bookName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        String coverPath = formatter.getCoverPath(data);
        // 封面图片存在
        if (coverPath != null) {
            bookIcon.setImageURI(Uri.parse(coverPath));
            // setImageURI can leave no drawable when the file cannot be loaded, so this check
            // falls back to the default cover with the coloured title, just like the no-path
            // branch below.
            if (bookIcon.getDrawable() != null) {
                // A loaded cover already shows the book, so the title text is hidden.
                bookName.setVisibility(View.GONE);
            }
            else {
                // title
                bookName.setText(data.bookName);
                bookName.setVisibility(View.VISIBLE);
                int color = formatter.getTitleColor(context, data.contentType);
                bookName.setTextColor(color);
                // 默认
                bookIcon.setImageDrawable(formatter.getDefaultCover(data.contentType));
            }

        }
        else {
            // title
            bookName.setText(data.bookName);
            bookName.setVisibility(View.VISIBLE);
            // 默认
            int color = formatter.getTitleColor(context, data.contentType);
            bookName.setTextColor(color);
            bookIcon.setImageDrawable(formatter.getDefaultCover(data.contentType));
        }
    }

    @Override
    public int getCount() {
        // items must be non-null; getCount, getItem and getView all read it directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions, not books.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadData data;
        View item = null;

        // Out-of-range positions and null entries yield a null view rather than an exception.
        if (position < 0 || position >= getCount()) {
            return item;// 返回空项
        }

        // 得到该项的数据
        data = (DownloadData)items.get(position);
        if (null == data) {
            return item;// 返回空项
        }

        // get item from convertView
        if (null == convertView) {
            item = createItemView();
        }
        else {
            // Each item's tag is the item itself, so the tag of a recycled view is that same view.
            item = (View)convertView.getTag();
        }
        // 设置缓存
        item.setTag(item);

        // 设置项背景
        applyItemStyle(item, position);

        FrameLayout bookItemLayout = (FrameLayout) item.findViewById(R.id.book_item_layout);
        sizeItemLayout(bookItemLayout);

        // Unselected entries keep their shelf background but hide the book frame, leaving an empty
        // slot; bindBookItem and bindChapterName run only for selected ones.
        if (data.selected) {
            bookItemLayout.setVisibility(View.VISIBLE);
            bindBookItem(item, data);
            bindChapterName(item, data);// 为最近阅读章节名称设值
        }
        else {
            bookItemLayout.setVisibility(View.GONE);
        }
        return item;
    }
}
