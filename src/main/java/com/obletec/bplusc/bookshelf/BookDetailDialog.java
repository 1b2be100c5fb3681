/*
 * Builds a details popup for one shelf item, showing its title, author, file type and reading
 * progress, with delete, classify and close actions. onCreate calls setupDialog, which sets the
 * key listener and builds the content view, so the layout is created only once the dialog is first
 * shown. Separate listener classes handle the close, classify and delete buttons, and each calls
 * back into this dialog's package-level methods. Delete hands the item to BookshelfDeleteHelper,
 * and completion comes back to the ActionCallback given at construction. Classify opens a folder
 * creation dialog or a folder picker, depending on whether any folders exist.
 */
package com.obletec.bplusc.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.folder.FolderEditDialog;
import com.obletec.bplusc.bookshelf.folder.FolderListDialog;
import com.obletec.bplusc.reader.ui.MaskingButton;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

public class BookDetailDialog extends AlertDialog {

	private ShelfItem item;

	private Context context;
	
	/**
	 * Package-visible so that DialogDismissAdapter can call onDismiss on it when the delete helper
	 * finishes.
	 */
	ActionCallback callback;

	public BookDetailDialog(Context context, ShelfItem item, ActionCallback callback) {
		super(context);
		this.context = context;
		this.item = item;
		this.callback = callback;
	}

	private void setupDialog() {
		setCanceledOnTouchOutside(true);
		setKeyListener();
		initContentView();
	}

    /**
     * Sends a tracking event with this dialog's context; the classify and delete listeners call it
     * before acting.
     */
    final void logEvent(String label, String eName) {
        TrackManager.getInstance().onEvent(context, label, eName);
    }

    /**
     * Returns a localized label for the codes "1", "2", "3", "5" and "6". Any other code, such as
     * "4", is returned as it is and shown raw, and null comes back as null.
     */
    private String getTypeName(String fileType) {
        if ("1".equals(fileType)) {
            return context.getResources().getString(R.string.local_type_book);
        } else if ("2".equals(fileType)) {
            return context.getResources().getString(R.string.local_type_comic);
        } else if ("3".equals(fileType)) {
            return context.getResources().getString(R.string.local_type_magazine);
        } else if ("5".equals(fileType)) {
            return context.getResources().getString(R.string.local_type_listen);
        } else if ("6".equals(fileType)) {
            return context.getResources().getString(R.string.local_type_image);
        }
        return fileType;
    }


    private void setKeyListener() {
		setOnKeyListener(new KeyBlockListener(this));
	}

	private void initContentView() {
		Resources res = context.getResources();
		// The dialog width is the screen width less one ninth: a 1080 px screen gives left = 120
		// and a dialog 960 px wide.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int left = width / 9;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width
				- left, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.local_book_detial_dialog, null);
		setContentView(view, lp);
		((LinearLayout) view.findViewById(R.id.book_detial_dialog_layout))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));

		int bookNameViewPadding = (int) res
				.getDimension(R.dimen.book_name_padding);
		TextView bookNameView = (TextView) view.findViewById(R.id.title);
		bookNameView.setTextColor(ThemeResources.getColor(R.color.white));
		// The title is capped at half the screen width and three lines, which bounds the height
		// measured below.
		bookNameView.setMaxWidth(width / 2);
		bookNameView.setMaxLines(3);
		bookNameView.setPadding(0, bookNameViewPadding, 0,
				bookNameViewPadding);
		bookNameView.setText(item.book.title);
		// The title is measured with unspecified specs before layout, so its height can size the
		// title row further down.
		bookNameView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		TextView bookAuthorView = (TextView) view.findViewById(R.id.author);
		bookAuthorView.setTextColor(ThemeResources.getColor(R.color.white));
		TextView bookFormatView = (TextView) view.findViewById(R.id.type);
		bookFormatView.setTextColor(ThemeResources.getColor(R.color.white));

		// 添加进度信息视图的控制代码
		LinearLayout progressLayout = (LinearLayout) view
				.findViewById(R.id.progress_layout);
		TextView progress_title = (TextView) view
				.findViewById(R.id.progress_title);
		progress_title.setTextColor(ThemeResources.getColor(R.color.white));
		TextView progressView = (TextView) view.findViewById(R.id.progress_text);
		progressView.setTextColor(ThemeResources.getColor(R.color.white));

		Button deleteBtn = (Button) view.findViewById(R.id.delete);
        deleteBtn.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        deleteBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		deleteBtn.setPadding(0, 0, 0, 0);

        Button classifyBtn = (Button) view.findViewById(R.id.classify);
        classifyBtn.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));
        classifyBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		classifyBtn.setPadding(0, 0, 0, 0);

		// Only type 1 items hide the classify action; every other type shows it.
		if (item.type == 1){
			classifyBtn.setVisibility(View.GONE);
		} else {
			classifyBtn.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout closeLayout = (RelativeLayout) view.findViewById(R.id.close_layout);
		MaskingButton closeBtn = (MaskingButton) view.findViewById(R.id.close);
		closeBtn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_dialog_close_btn));
		closeBtn.setPadding(0, 0, 0, 0);

		RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.local_dialog_title_layout);
		LinearLayout.LayoutParams titleLayoutParam = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
		// The title row height is set to the measured title height, so a two- or three-line title
		// makes the row taller.
		titleLayoutParam.height = bookNameView.getMeasuredHeight();
		titleLayout.setLayoutParams(titleLayoutParam);
		
		// The close listener sits on the surrounding layout rather than on the close button, so a
		// tap anywhere in that area closes the dialog.
		closeLayout.setOnClickListener(onCloseClick);
		classifyBtn.setOnClickListener(onClassifyClick);
		deleteBtn.setOnClickListener(onDeleteClick);

        // The author line shows only if the display name has a bracketed part (the author) and
        // LocalFileUtil does not support the file type.
        String author = extractBracketed(item.book.displayName);
        if (!StringUtils.isEmpty(author) && !LocalFileUtil.isSupportedType(item.book.fileType)) {
            bookAuthorView
                    .setText(res.getString(R.string.local_book_author) + " "
                            + author);
            bookAuthorView.setVisibility(View.VISIBLE);
        } else {
            bookAuthorView.setText("");
            bookAuthorView.setVisibility(View.GONE);
        }

        String typeName = getTypeName(item.book.fileType);
        if (StringUtils.isEmpty(typeName)) {
            bookFormatView.setText("");
            bookFormatView.setVisibility(View.GONE);
        } else {
            bookFormatView.setText(res.getString(R.string.local_book_format) + " " + typeName);
        }

        // 设置阅读进度
        if (StringUtils.isEmpty(item.book.readProgress)) {
            // readProgress takes priority. Without it, a progress of -1 shows "0.0%" and any other
            // value hides the row.
            if (item.book.progress == -1) {
                progressView.setText("0.0%");
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressView.setText("");
                progressLayout.setVisibility(View.GONE);
            }

        } else {
            progressView.setText(item.book.readProgress);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * These listener fields are built during construction, before initContentView attaches them to
	 * the buttons.
	 */
	protected View.OnClickListener onClassifyClick = new ClassifyClickListener(this);

	/**
	 * With no folders, opens FolderEditDialog with a one-item list holding this item and the value
	 * 1; otherwise opens FolderListDialog so the user can pick a folder.
	 */
	final void showClassifyDialog() {
		int size = BookshelfManager.getInstance(context).listFolders().size();
		if(size == 0){
			List<ShelfItem> items = new ArrayList<ShelfItem>();
			items.add(item);
			new FolderEditDialog(context, items, 1).show();
		}else{
			new FolderListDialog(context, item).show();
		}
	}

	protected View.OnClickListener onDeleteClick = new DeleteClickListener(this);

	/**
	 * The adapter routes the helper's onFinish to this dialog's ActionCallback, so the caller
	 * learns when the delete ends.
	 */
	final void startDelete() {
		new BookshelfDeleteHelper(context, new DialogDismissAdapter(this))
				.showDeleteDialog(item);
	}

	protected View.OnClickListener onCloseClick = new CancelClickListener(this) ;

	/**
	 * Returns the trimmed text between the last "(" and the last ")": "Title (Author)" gives
	 * "Author". If either bracket is missing, the result is empty. If the last ")" comes before
	 * the last "(", as in "a(b)c(" (indexes 4 and 3), substring throws and the catch returns an
	 * empty string.
	 */
	public String extractBracketed(String _s) {
		String str = "" ;
		try {
			if (StringUtils.isEmpty(_s)) {
				return str ;
			} else {
				int leftBracketed = _s.lastIndexOf("(") ;
				int rightBracketed = _s.lastIndexOf(")") ;
				if (leftBracketed != -1 && rightBracketed != -1) {
					str = _s.substring(leftBracketed + 1, rightBracketed).trim() ;
				}
			}
			return str ;
		} catch (StringIndexOutOfBoundsException e) {
			return str ;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupDialog();
	}

}
