/*
 * Shows the books of one folder: the FolderID and FolderName extras are read, a no-title layout
 * gets the folder name as its header with the bookshelf button hidden, and a LocalBookShelf2 fed
 * by FolderItemSource is appended below. Pause, resume and destroy are forwarded to that shelf
 * view before the superclass calls.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalBookShelf2;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

/**
 * 文件夹详情Activity
 */
public class FolderDetailListActivity extends CMActivity 
{
	/**
	 * 文件夹ID
	 */
	String folderId;
	
	/**
	 * 文件夹名称
	 */
	private String folderName;
	
	/**
	 * FolderDetailListActivity的布局
	 */
	private LinearLayout rootLayout;
	
	/**
	 * 本地书架列表
	 */
	private LocalBookShelf2 bookshelfView;
	
	/**
	 * Built in initData before initView, so it exists before the shelf view and its item source
	 * are created.
	 */
	FolderContentLoader controller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		AppLogger.error("FolderDetailListActivity","onCreate");
		super.onCreate(savedInstanceState);
		//增加此句设置无title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// initData must precede initView, which uses folderName for the title; the no-title
		// request above must also come before the setContentView in initView.
		initData();
		
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// Either value is null when the launching intent lacks that extra.
		folderId = getIntent().getStringExtra("FolderID");
		folderName = getIntent().getStringExtra("FolderName");
		
		controller = new FolderContentLoader(this);
	}
	
	/**
	 * 初始化View
	 */
	private void initView()
	{
		rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.folder_detail_main, null);
        setContentView(rootLayout);
        
        //设置标题栏布局
        TextView titleText = (TextView)rootLayout.findViewById(R.id.secondary_title_text);
        titleText.setText(folderName); // 把标题改为文件夹名称
        
        // 去掉书架按钮
        Button menuButton = (Button)rootLayout.findViewById(R.id.secondary_title_bookshelf_button);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        menuButton.setVisibility(RelativeLayout.INVISIBLE);
        
        bookshelfView = new LocalBookShelf2(this, new FolderItemSource(this));
		rootLayout.addView(bookshelfView);
	}
	
	@Override
	protected void onDestroy() 
	{
		AppLogger.error("FolderDetailListActivity","onDestroy");
		bookshelfView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		AppLogger.error("FolderDetailListActivity","onPause");
		bookshelfView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		AppLogger.error("FolderDetailListActivity","onResume");
		bookshelfView.onResume();
		
		// Runs on every resume, so the title bar reloads its resources each time the activity
		// returns to the front.
		this.updateUIResource();
		super.onResume();
	}

	/**
	 * 更新UI
	 */
	@Override
	public void updateUIResource() 
	{
		//刷新界面资源
		((CommonSecondaryPageLayout)rootLayout.findViewById(R.id.secondary_title)).updateUIResource();
	}
}
