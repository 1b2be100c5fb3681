/*
 * Plain holder for one folder list row's cover and name views plus its owning FolderListAdapter,
 * with no behaviour of its own.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 文件夹列表子项视图持有者
 */
class ItemViewHolder 
{
	/**
	 * 子项封面图片
	 */
	ImageView coverView;
	
	/**
	 * 子项名称
	 */
	TextView nameView;
	
	final FolderListAdapter owner;
	
	ItemViewHolder(FolderListAdapter folderlistadapter) 
	{
		owner = folderlistadapter;
	}

}
