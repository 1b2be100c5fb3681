/*
 * Confirms deletion of one folder. buildContent sizes the dialog to the screen width less a ninth,
 * shows the folder name, and shows the checkbox row only when the folder holds books. Confirming
 * removes the folder record through BookshelfManager, hands the folder's books to
 * BookshelfDeleteHelper using deleteList or deleteItems by the checkbox, then broadcasts a
 * bookshelf refresh and dismisses; the close area only dismisses.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.BookshelfDeleteHelper;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.MaskingCheckBox;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * 删除文件夹确认弹窗
 */
public class FolderDeleteDialog extends AlertDialog 
{
	private Context context;
	
	/**
	 * 需要删除的目标文件夹
	 */
	private FolderItem folder;
	
	/**
	 * folder must be non-null with its folder and books filled in, since buildContent and
	 * deleteFolder read them without checks.
	 */
	public FolderDeleteDialog(Context context, FolderItem folder) 
	{
		super(context);
		this.context = context;
		this.folder = folder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		this.setCanceledOnTouchOutside(true);
		setKeyListener();
		buildContent();
	}
	
	/**
	 * 设置按键监听
	 */
	private void setKeyListener()
	{
		this.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Returning false for every key leaves the default dialog key handling, including
				// back, in place.
				return false;
			}
		});
	}
	
	/**
	 * 创建对话框中的布局内容
	 */
	private void buildContent()
	{
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Example: a 720-pixel-wide screen gives 720 - 80 = 640 pixels of width; the height wraps
		// the content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - (screenWidth / 9), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout customLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.folder_delete_dialog, null);
		setContentView(customLayout, params);
		
		// 弹窗布局设置背景
		LinearLayout dialogLayout = (LinearLayout) customLayout.findViewById(R.id.folder_delete_dialog_layout);
		dialogLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));
		
		TextView titleTextView = (TextView) customLayout.findViewById(R.id.title);
		titleTextView.setTextColor(ThemeResources.getColor(R.color.white));		
		titleTextView.setText(context.getResources().getString(R.string.delete_folder));
		
		String prefix = context.getResources().getString(R.string.delete_folder_hint);
		String folderName = folder.folder.name;		
		TextView contentTextView = (TextView) customLayout.findViewById(R.id.folder_name);
		contentTextView.setTextColor(ThemeResources.getColor((R.color.white)));
		// The message reads as the hint, two spaces, the folder name in double quotes, two spaces
		// and a question mark.
		contentTextView.setText(prefix + "  \"" + folderName + "\"  ?");
		
		// 复选框布局
		RelativeLayout checkBoxLayout = (RelativeLayout) customLayout.findViewById(R.id.checkBox_layout);
		
		// 文件夹里有书籍的时候，展示复选框
		if (folder.books.size() > 0)
		{
			// 复选框文字
			TextView checkBoxTextView = (TextView) customLayout.findViewById(R.id.checkbox_text);
			checkBoxTextView.setTextColor(ThemeResources.getColor(R.color.white));
			
			checkBoxLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		// 文件夹内无书籍，不展示复选框
		else
		{
			// With no books the row cannot be tapped, and deleteFolder then passes an empty list
			// whichever branch it takes.
			checkBoxLayout.setVisibility(RelativeLayout.GONE);
		}
		
		// 删除按钮
		Button confirmButton = (Button) customLayout.findViewById(R.id.confirm);
		confirmButton.setTextColor(ThemeResources.getColor(R.color.white));
		confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		confirmButton.setPadding(0, 0, 0, 0);
		
		RelativeLayout closeLayout = (RelativeLayout) customLayout.findViewById(R.id.close_layout);
		MaskingButton closeButton = (MaskingButton) customLayout.findViewById(R.id.close);
		closeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
		closeButton.setPadding(0, 0, 0, 0);
		
		// The listener sits on the whole checkbox row, so a tap anywhere on it toggles the box.
		checkBoxLayout.setOnClickListener(checkBoxListener);
		closeLayout.setOnClickListener(closeListener);
		confirmButton.setOnClickListener(confirmListener);
	}
	
	/**
	 * 判断复选框是否被点击
	 * @return boolean
	 */
	private boolean isCheckBoxChecked()
	{
		MaskingCheckBox noRoadDeleteCheckBox = (MaskingCheckBox)findViewById(R.id.checkbox);
		// State is read from the view each time it is needed rather than kept in a field.
		return noRoadDeleteCheckBox.isChecked();
	}
	
	/**
	 * 点击事件:复选框
	 */
	protected View.OnClickListener checkBoxListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The red hint text is shown exactly while the box is checked; both branches keep the
			// two in step.
			if (isCheckBoxChecked()) 
			{
				//更换为取消复选框
				MaskingCheckBox noRoadDeleteCheckBox = (MaskingCheckBox)findViewById(R.id.checkbox);
				noRoadDeleteCheckBox.setChecked(false);
				
				TextView checkboxredLayout = (TextView)findViewById(R.id.checkbox_red);
				checkboxredLayout.setVisibility(RelativeLayout.GONE);
			}
			else {
				//更换为选中复选框
				MaskingCheckBox noRoadDeleteCheckBox = (MaskingCheckBox)findViewById(R.id.checkbox);
				noRoadDeleteCheckBox.setChecked(true);
				
				TextView checkboxredLayout = (TextView)findViewById(R.id.checkbox_red);
				checkboxredLayout.setVisibility(RelativeLayout.VISIBLE);
			}
		}
	};
	
	/**
	 * 点击事件:取消按钮
	 */
	protected View.OnClickListener closeListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			dismiss();
		}
	};
	
	/**
	 * 点击事件:删除确认按钮
	 */
	protected View.OnClickListener confirmListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// 删除文件夹			
			deleteFolder();
			
			// 发送书架刷新广播
			notifyBookshelfRefresh();
			
			// deleteFolder reads the checkbox from this dialog's views, so it runs before dismiss,
			// and the refresh goes out after it returns.
			dismiss();
		}
	};
	
	/**
	 * 删除文件夹
	 */
	final void deleteFolder() 
	{
		BookshelfDeleteHelper deleter = new BookshelfDeleteHelper(context, new FolderChangedNotifier(this));
		
		// 直接从文件夹信息数据库中删除文件夹记录
		BookshelfManager.getInstance(context).deleteFolderItems(folder.folder.id);
		
		// The folder record is removed regardless of the checkbox; both branches then receive the
		// same folder.books list and only the helper method differs.
		if (isCheckBoxChecked()) // 复选框选中时，连同书籍一起删除
		{
			deleter.deleteList(folder.books, false);
		}
		else
		{
			deleter.deleteItems(folder.books);
		}
	}

	/**
	 * 发送书架刷新广播
	 */
	final void notifyBookshelfRefresh()
	{
		// Same action string as FolderEditDialog.sendRefreshBroadcast, so both dialogs reach the
		// same refresh receivers.
		Intent intent = new Intent("refresh_bookshelf_broadcast");
		context.sendBroadcast(intent);
	}
}
