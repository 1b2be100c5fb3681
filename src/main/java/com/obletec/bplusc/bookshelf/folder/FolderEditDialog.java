/*
 * Creates or renames a folder by mode: mode 1 creates a folder and moves the books given to the
 * list constructor into it, mode 2 renames the folder given to the FolderItem constructor. Save,
 * clear, cancel and key handling live in small package classes that hold this dialog as owner.
 * onSave validates the name, then renames on the calling thread and broadcasts, or dismisses and
 * runs SaveFolderTask on a new thread, whose message reaches DialogHandler.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.model.FolderInfo;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.logging.StringUtils;
import com.beldetix.client.R;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新建文件夹/重命名对话框
 */
public class FolderEditDialog extends Dialog 
{
	/**
	 * 菜单模式参数
	 * 1:新建文件夹 
	 * 2:编辑文件夹
	 */
	private int mode;
	
	/**
	 * 数据上下文
	 */
	private Context context;	
	
	/**
	 * 当mode是重命名文件夹的模式，这个只有值
	 */
	private FolderItem folder;
	
	/**
	 * 新建文件夹时要移入的书籍
	 */
	private List books;
	
	EditText nameInput;
	
	ImageButton clearButton;
	
	// 进度条
	LoadingDialog loadingDialog;
	
	/**
	 * Built by ensureHandler just before the background save and nulled by DialogHandler once its
	 * message is handled; SaveFolderTask posts only while it is non-null.
	 */
	Handler handler;

	public FolderEditDialog(Context context, FolderItem folder, int mode) 
	{
		super(context);
		this.context = context;
		this.folder = folder;
		this.mode = mode;
	}
	
	/**
	 * folder stays null here; validateName dereferences it only when mode is 2, and createFolder
	 * iterates this list, so it must be non-null.
	 */
	public FolderEditDialog(Context context, List books, int mode) 
	{
		super(context);
		this.context = context;
		this.books = books;
		this.mode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		init();
	}
	

	/**
	 * 初始化Dialog
	 */
	private void init() 
	{
		setCanceledOnTouchOutside(true);
		setKeyListener();
		
		buildContent();
	}
		
	/**
	 * 屏蔽搜索键
	 */
	private void setKeyListener()
	{
		this.setOnKeyListener(new SearchKeyListener(this));
	}	
	
	/**
	 * 构建Dialog显示的内容
	 */
	private void buildContent()
	{
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080-pixel-wide screen gives 1080 - 120 = 960 pixels of dialog width; the
		// height follows the content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - (screenWidth / 9), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout customLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.folder_new_dialog, null);
		setContentView(customLayout,params);
		
		//设置弹窗背景透明
		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		// 文件夹弹窗布局设置背景
		customLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));
		
		// 弹窗标题文字
		TextView titleTextView = (TextView) customLayout.findViewById(R.id.title);
		titleTextView.setTextColor(ThemeResources.getColor(R.color.white));		
		titleTextView.setText(context.getResources().getString(R.string.new_folder_title));
		
		// 去掉标题下方的横线
		TextView lineTextView = (TextView) customLayout.findViewById(R.id.line);
		lineTextView.setVisibility(RelativeLayout.GONE);
		
		// 文件夹名称输入框
		nameInput = (EditText) customLayout.findViewById(R.id.folder_name);
		nameInput.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_item_whole_normal));
		// getDimension returns a float that the cast truncates, e.g. 12.8 becomes 12; only the
		// left padding is set, the other sides become 0.
		int nameInputPaddingLeft = (int) context.getResources().getDimension(R.dimen.folder_name_editText_padding);
		nameInput.setPadding(nameInputPaddingLeft, 0, 0, 0);
		
		// 清除输入按钮
		clearButton = (ImageButton) customLayout.findViewById(R.id.clean);
		clearButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_delete_btn_icon));
		clearButton.setOnClickListener(clearListener);
		
		// 监听输入框
		nameInput.addTextChangedListener(textWatcher);
	
		// 确定按钮
		Button saveButton = (Button) customLayout.findViewById(R.id.save);
		saveButton.setTextColor(ThemeResources.getColor(R.color.white));
		saveButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		saveButton.setPadding(0, 0, 0, 0);
		
		RelativeLayout closeLayout = (RelativeLayout)customLayout.findViewById(R.id.close_layout);
		MaskingButton closeButton = (MaskingButton)customLayout.findViewById(R.id.close);
		closeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
		closeButton.setPadding(0, 0, 0, 0);
		
		closeLayout.setOnClickListener(cancelListener);
		saveButton.setOnClickListener(saveListener);
	}
	
	/**
	 * 监听名称输入框
	 */
	protected TextWatcher textWatcher = new TextWatcher() 
	{
		public void afterTextChanged(Editable s) 
		{
			// 输入为空时隐藏清除按钮
			int textSize = nameInput.getText().toString().length();
			// The clear button tracks emptiness after every edit, including the empty text set by
			// ClearClickListener, so it hides right after clearing.
			if(textSize==0)
			{
				clearButton.setVisibility(ImageButton.GONE);
			}
			else
			{
				clearButton.setVisibility(ImageButton.VISIBLE);
			}
		}
		
		
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) 
		{		
		}
		
		
		public void onTextChanged(CharSequence s, int start,
				int before, int count) 
		{
			
		}		
    };
	
	/**
	 * 点击事件:清除按钮
	 */
	protected View.OnClickListener clearListener = new ClearClickListener(this);
	
	/**
	 * 点击事件:保存按钮
	 */
	protected View.OnClickListener saveListener = new SaveClickListener(this);
	
	/**
	 * 点击事件:取消按钮
	 */
	protected View.OnClickListener cancelListener = new CancelClickListener(this);
	
	/**
	 * 保存事件
	 */
	final void onSave()
	{
		// A name that fails validateName leaves the dialog open with a toast; a mode other than 1
		// or 2 passes validation and does nothing.
		String folderName = nameInput.getText().toString();

		if(validateName(folderName))
		{
			if (mode == 1) 
			{
				dismiss();
				// 新建文件夹逻辑
				saveNewFolder(folderName);
			} 
			else if (mode == 2) 
			{
				FolderInfo fldr = folder.folder;

				// An unchanged name skips the database write and the broadcast but still closes:
				// renaming Novels to Novels only dismisses.
				if (!folderName.equals(fldr.name)) 
				{
					fldr.name = folderName;
					BookshelfManager.getInstance(context).renameFolder(fldr);
					sendRefreshBroadcast();
				}
				
				dismiss();
			}
		}
	}
		
	/**
	 * 在后台线程中新建文件夹，并把书籍移入其中
	 */
	private void saveNewFolder(String folderName)
	{
		// The handler and the loading dialog both exist before the thread starts, because
		// SaveFolderTask posts to the handler and DialogHandler then dismisses loadingDialog.
		ensureHandler();
		loadingDialog = new LoadingDialog(context);
		loadingDialog.showLoading(8);
		
		new Thread(new SaveFolderTask(this, folderName)).start();
	}
	
	/**
	 * 创建文件夹
	 * @param name
	 */
	final void createFolder(String name) 
	{
		FolderInfo folder = new FolderInfo();
		
		// The folder row is saved before any book changes, so each book gets the id of a stored
		// folder; an empty books list yields an empty folder.
		folder.id = BookshelfManager.getInstance(context).createUniqueFolderId();
		folder.name = name;
		folder.time = System.currentTimeMillis();	
		
		// 先插入数据库
		BookshelfManager.getInstance(context).saveFolder(folder);
		
		Iterator bookListIterator = books.iterator();
		
		// 依次修改入选的书籍
		while (bookListIterator.hasNext())
		{
			ShelfItem bookItem = (ShelfItem)bookListIterator.next();
			bookItem.book.folderId = folder.id;
			// 更新数据的folderId属性
			BookshelfManager.getInstance(context).syncItem(bookItem);
		}
	}
	
	/**
	 * 校验新建文件夹名称的合法性
	 * @param name
	 * @return boolean
	 */
	private boolean validateName(String name) 
	{
		// Checks stop at the first failure: empty name, then the character pattern, then a
		// duplicate lookup. Examples: an empty string fails the first; "My Books" fails the
		// pattern because of the space; "Books2" passes the pattern and is then looked up.
		if (StringUtils.isEmpty(name))
		{
			//请先输入文件夹名称
			if(nameInput!=null)
			{
				nameInput.requestFocus();
			}
			
			Toast.makeText(context, context.getResources().getString(R.string.folder_name_unable_empty),Toast.LENGTH_SHORT).show();
			return false;
		}

		// 判断文件夹名称的合法性。name只能是中英文，数字，不支持符号，不支持空格
		final Pattern fontNamePtn = Pattern.compile("^[a-zA-Z0-9\u4E00-\u9FA5]+$");
		Matcher m = fontNamePtn.matcher(name);
		
		if (!m.matches()) 
		{
			//请输入字母、数字或汉字的文件夹名称
			if(nameInput!=null)
			{
				nameInput.requestFocus();
			}
			
			Toast.makeText(context, context.getString(R.string.folder_name_hint), Toast.LENGTH_LONG).show();
			return false;
		}
	
		// In rename mode, keeping the current name skips the lookup so the folder is not flagged
		// as its own duplicate; in mode 1 the && stops before folder, which is null there, is
		// read.
		if (!(mode == 2 && name.equals(folder.folder.name))
				&& BookshelfManager.getInstance(context).folderNameExists(name)) 
		{
			//请使用其他的文件夹名称
			Toast.makeText(context, context.getString(R.string.folder_name_repeat), Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 通知书架界面更新数据
	 */
	final void sendRefreshBroadcast()
	{
		// Same action string as FolderDeleteDialog, so both dialogs reach the same bookshelf
		// refresh receivers.
		Intent intent = new Intent("refresh_bookshelf_broadcast");
		context.sendBroadcast(intent);
	}
	
	/**
	 * 初始化Handler
	 */
	private void ensureHandler()
	{
		// DialogHandler nulls the handler after each message, so normally a fresh one is built for
		// every save.
		if (handler == null)
		{
			handler = new DialogHandler(this); 
		}
	}
}
