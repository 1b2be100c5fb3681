/*
 * Works out the sizes of the shelf grid from the display. measure() runs once in the constructor
 * and can be called again. It reads the screen height, width and density along with the status
 * bar, title bar and top-margin heights, and caches the results that the getters return. Tall
 * screens, and mid-height screens with low density, get four rows (12 cells per page); every other
 * screen gets three rows (9 cells).
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

/**
 * 
 * 本地书架grid计算类
 *
 */
public class BookShelfGridMetrics {
	private Context context;
	
	// 每列的宽度
	private int screenWidth;
	// item的高度
	private int itemHeight;
	private int columnWidth;
	private int contentHeight;
	
	private int densityDpi;
	private int displayWidth;
	private int displayHeight;
	
	public BookShelfGridMetrics(Context context) {
		this.context = context;
		measure();
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	/**
	 * 
	 * @return 每页可以显示的item条数
	 */
	/** The fewest cells a shelf page is filled up to: a full screen of rows. */
	public int getColumnCount() {
		return getPageItemCount();
	}

	/** A cover's size: the column's width, in the 3:4 shape of a book. */
	public int getCoverWidth() {
		return columnWidth;
	}

	public int getCoverHeight() {
		return columnWidth * 4 / 3;
	}

	public int getPageItemCount() {
        // Uses the same screen test as the row count in measure(). A height of 1000px or more, or
        // 855–999px at 240 dpi or less, gives 12 cells; for example 960px at 320 dpi gives 9.
        return (displayHeight >= 1000 || (displayHeight > 854 && displayHeight < 1000 && densityDpi <= 240)) ? 12 : 9;		
	}

	/**
	 * 计算其控件大小
	 */
	public void measure() {  
		//屏幕参数
    	DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    	displayHeight = displayMetrics.heightPixels;
    	displayWidth = displayMetrics.widthPixels;
    	densityDpi = displayMetrics.densityDpi;

    	// 状态栏高度
    	int statusbar = ReaderPreferences.getStatusBarHeight();
    	// 标题栏高度
    	float titleBar = context.getResources().getDimension(R.dimen.local_main_title_bar_height);
    	float gridViewMarginTop = context.getResources().getDimension(R.dimen.local_gridview_marginTop);

    	// Row count follows the page test in getPageItemCount(), so 12 cells means 4 rows and 9
    	// cells means 3 rows.
    	int rowCount = (displayHeight >= 1000 || (displayHeight > 854 && displayHeight < 1000 && densityDpi <= 240)) ? 4 : 3;
		// The cast applies to the whole float sum before the integer division. For example, 1280px
		// with a 50px status bar, a 96px title bar and a 20px margin gives 1114, and 1114 / 4 rows
		// = 278.
		itemHeight = (int)(displayHeight - statusbar - titleBar - gridViewMarginTop) / rowCount;
		// Despite its name, this holds a third of the display width, not the full width.
		screenWidth = displayWidth / 3;
		// Takes three quarters of the item height, so with itemHeight 278 this gives 278 - 69 =
		// 209.
		columnWidth = itemHeight - itemHeight / 4;
    	// The division comes first, so 209 / 4 * 3 = 52 * 3 = 156, not 156.75.
    	contentHeight = columnWidth / 4 * 3;
	}
}
