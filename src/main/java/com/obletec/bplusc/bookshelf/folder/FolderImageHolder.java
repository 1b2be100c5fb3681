/*
 * Draws a folder tile as a custom ViewGroup: bind clears its children, sizes itself from the shelf
 * grid metrics, then adds the folder name as child 0 and up to four cover cells. onMeasure reports
 * the fixed itemWidth by itemHeight regardless of the parent's specs, and onLayout places the name
 * at the top and each cell in a grid by the row and column of its FolderCell tag. All sizes are 0
 * until bind has run.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.BookCoverHelper;
import com.obletec.bplusc.bookshelf.BookShelfGridMetrics;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class FolderImageHolder extends ViewGroup
{
	public static String TAG = "FolderImageHolder";
	// 控件的宽高
	private int itemWidth = 0;
	private int itemHeight = 0;
	
	// 图标的宽高
	int iconWidth = 0;
	int iconHeight = 0;
	
	// 横向间隔
	private int horizontalGap = 0;
	// 竖向间隔
	private int verticalGap = 0;
	
	// 文件夹名距离顶部的距离
	private int nameMarginTop = 0;
	// 图标阴影宽度
	private int shadowWidth = 0;
	
	private int firstItemHeight  = 0;
	
	Context context;
	BookCoverHelper coverHolder;
	
	public FolderImageHolder(Context context)
	{
		super(context);
	}
	
	public FolderImageHolder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public FolderImageHolder(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
	}
	
	private void computeLayout(Context context) 
	{
		// updateSize runs first because every size below derives from the itemWidth and itemHeight
		// it sets. Example: itemWidth 200, itemHeight 180, shadowWidth 10 give iconWidth ((200 -
		// 20) / 4) * 3 / 2 = 67, iconHeight 45 * 3 / 2 = 67, horizontalGap (200 - 20 - 134) / 3 =
		// 15 and verticalGap (180 / 8) / 3 = 7, each division truncating.
		updateSize();
		nameMarginTop = (int) context.getResources().getDimension(R.dimen.folder_name_marginTop);
		shadowWidth = (int) context.getResources().getDimension(R.dimen.folder_icon_shadow_width);
		
		// (总宽度 - 阴影宽度*2) / 4 * 3 / 2
		// 总宽度是itemwidth 四边的阴影宽度各是一个dimen
		iconWidth = ((itemWidth - shadowWidth * 2) / 4) * 3 / 2;	
		iconHeight = ((itemHeight) / 4) * 3 / 2;
		
		// (总宽度 - 阴影*2 - 2个图标的宽度) / 3
		horizontalGap = (itemWidth - shadowWidth * 2 - iconWidth * 2) / 3;
		// (总高度 / 8)/3
		verticalGap = (itemHeight / 8) / 3;
	}
	
	private void addNameView(FolderItem bookItem)
	{
		TextView nameView = new TextView(context);
		nameView.setTextColor(ThemeResources.getColor(R.color.folder_name_color));
		nameView.setText(bookItem.folder.name);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.folder_name_size));
		nameView.setSingleLine(true);
		nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		
		addView(nameView);
	}
	
	private void addCoverViews(FolderItem book)
	{
		int booksCount = book.books.size();
		// Only the first four books get cells; each cell receives its index i, and onLayout later
		// reads its row and column from the container's tag.
		for (int i = 0; i < booksCount && i < 4; i++)
		{
			FolderCell cell = new FolderCell(this, context, i, (ShelfItem) book.books.get(i));
			addView(cell.container);
		}
	}
	
	public void updateSize()
	{
		BookShelfGridMetrics metrics = new BookShelfGridMetrics(context);
		int localbookshelf_item_widthoffset = (int) context.getResources().getDimension(R.dimen.local_book_cover_width_offset);

		// The parent must supply LinearLayout.LayoutParams or this cast fails. Example: column
		// width 180, offset 20 and grid item height 300 give a 200 by 180 tile with a bottom
		// margin of 50.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		int newHeight = metrics.getColumnWidth();
		params.height = newHeight;
		params.bottomMargin = metrics.getItemHeight() / 6;
		params.width = metrics.getColumnWidth() + localbookshelf_item_widthoffset;
	    
		setLayoutParams(params);
		
	    itemWidth  = metrics.getColumnWidth() + localbookshelf_item_widthoffset;
	    itemHeight = metrics.getColumnWidth();
	    
		// 变化后被添加到view的大小无法改变，需要手动赋值
	}
	
	public void bind(Context context, FolderItem folder) 
	{
		// Clearing first keeps a rebound tile from stacking old children and puts the name view at
		// index 0, which onLayout depends on.
		removeAllViews();
		
		this.context = context;	
		computeLayout(context);

		coverHolder = new BookCoverHelper();
		addNameView(folder);
		addCoverViews(folder);

		setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.localbookshelf_item_folder));
		this.requestLayout();
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int nChildCount = getChildCount();
		FolderCell key;

		// 图标区域的横向起始坐标
		int left = horizontalGap + shadowWidth;
		
		for (int loop = 0; loop < nChildCount; loop++)
		{
			View covers = this.getChildAt(loop);
			
			if(loop == 0)
			{
				covers.measure(covers.getMeasuredWidth(), covers.getMeasuredHeight());
				firstItemHeight = covers.getMeasuredHeight();
				// 第一个子控件是文件夹名称
				covers.layout(horizontalGap+3, nameMarginTop, itemWidth, nameMarginTop+firstItemHeight);
				continue;
			}
			
			// 图标区域紧接在文件夹名称下方
			int top = nameMarginTop+firstItemHeight;
			// 再加上半个竖向间隔
			top += verticalGap / 2;
			// Every child after index 0 must carry its FolderCell as tag. top is the same for
			// every cell: with nameMarginTop 4, name height 20 and verticalGap 7 it is 24 + 3 =
			// 27.
			key = (FolderCell)covers.getTag();
			int childLeft = 0;
			int childTop = 0;
			int childRight = 0;
			int childBottom = 0;
			
			// GONE cells are skipped and get no position. Example with the sizes above, left 25
			// and top 27: a cell at column 1, row 1 spans x 107 to 174 and y 101 to 168.
			if (covers.getVisibility() != GONE)
			{
				covers.measure(covers.getMeasuredWidth(), covers.getMeasuredHeight());
				// 计算 左 顶 右 底 
				//左起始
				childLeft = key.column * (iconWidth + horizontalGap) + left;
				// 右
				childRight = (key.column) * (iconWidth + horizontalGap) + left + iconWidth;
				// 顶
				childTop = key.row * (iconHeight + verticalGap) + top;
				// 底
				childBottom = (key.row) * (iconHeight + verticalGap) + top + iconHeight;
				// 布局
				covers.layout(childLeft, childTop, childRight, childBottom);
			}
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's specs are ignored; before bind this reports 0 by 0.
		setMeasuredDimension(itemWidth, itemHeight);
	}

}
