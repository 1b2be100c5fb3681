/*
 * Popup menu of file-type filters for LocalFileActivity. It inflates six labels (all, txt, epub,
 * pdf, umd, office) and binds each to a click listener. These listeners read the popup's files,
 * collect matches into filteredFiles and push the result back to the activity. They reach straight
 * into the package-private fields, so files has to contain FileItem objects. Tapping the
 * background layout only dismisses the popup.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileStylePopup extends PopupWindow{
	/**
	 * Full list the filters read from; held by reference, not copied.
	 */
	List files;
	LocalFileActivity activity;
	/**
	 * Shared list that the type listeners append matches to and then hand to the activity.
	 */
	List filteredFiles;
	Context context;
	
	/**
	 * Fields are assigned before init runs, because createContentView reads context and the
	 * listeners it creates capture this popup.
	 */
	public FileStylePopup(Context context, LocalFileActivity activity, List files, File dir) {
		super(context);
		this.context = context;
		this.files = files;
		this.activity = activity;
		filteredFiles = new ArrayList();
		init();
	}

	private View createContentView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.localbookshelf_popwindow_file_style, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.local_file_style_layout);
		layout.setOnClickListener(new DismissClickListener(this));
		TextView allText = (TextView) root.findViewById(R.id.local_file_style_all_text);
		TextView txtText = (TextView) root.findViewById(R.id.local_file_style_txt_text);
		TextView epubText = (TextView) root.findViewById(R.id.local_file_style_epub_text);
		TextView pdfText = (TextView) root.findViewById(R.id.local_file_style_pdf_text);
		TextView umdText = (TextView) root.findViewById(R.id.local_file_style_umd_text);
		TextView officeText = (TextView) root.findViewById(R.id.local_file_style_office_text);
		// All six labels get the themed white text color before their click listeners are bound.
		allText.setTextColor(ThemeResources.getColor(R.color.white));
		txtText.setTextColor(ThemeResources.getColor(R.color.white));
		epubText.setTextColor(ThemeResources.getColor(R.color.white));
		pdfText.setTextColor(ThemeResources.getColor(R.color.white));
		umdText.setTextColor(ThemeResources.getColor(R.color.white));
		officeText.setTextColor(ThemeResources.getColor(R.color.white));
		bindStyleClick(R.id.local_file_style_all_text, allText);
		bindStyleClick(R.id.local_file_style_txt_text, txtText);
		bindStyleClick(R.id.local_file_style_epub_text, epubText);
		bindStyleClick(R.id.local_file_style_pdf_text, pdfText);
		bindStyleClick(R.id.local_file_style_umd_text, umdText);
		bindStyleClick(R.id.local_file_style_office_text, officeText);
		return root;
	}
	

	private void init() {
        // Full width and content height; a non-null background is set so the window can react to
        // outside touches and the back key, and focusable lets it take input focus.
        setWindowLayoutMode(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        setContentView(createContentView(context));
        setFocusable(true);
    }
	

	/**
	 * Chooses the listener by view id: the all label restores the full list, the single types go
	 * to FileTypeClickListener and office goes to MultiTypeClickListener.
	 */
	private void bindStyleClick(int viewid, TextView view) {
		switch (viewid) {
		case R.id.local_file_style_all_text:
			view.setOnClickListener(new AllFilesClickListener(this));
			break;
		case R.id.local_file_style_txt_text :
			bindTypeClick("txt", view);
			break;
		case R.id.local_file_style_epub_text :
			bindTypeClick("epub", view);
			break;
		case R.id.local_file_style_pdf_text :
			bindTypeClick("pdf", view);
			break;
		case R.id.local_file_style_umd_text :
			bindTypeClick("umd", view);
			break;
		case R.id.local_file_style_office_text :
			// Office covers six extensions at once, so it uses the multi-type listener with the
			// shared OFFICE_TYPES array.
			bindTypesClick(LocalFileUtil.OFFICE_TYPES, view);
			break;
		}
	}
	/**
	 * 过滤文件们
	 * @param type
	 * @param view
	 */
	private void bindTypeClick(String type, TextView view) {
		view.setOnClickListener(new FileTypeClickListener(this,type));
		filteredFiles.clear();
	}
	/**
	 * 过滤文件们
	 * @param types
	 * @param view
	 */
	private void bindTypesClick(String[] types, TextView view) {
		view.setOnClickListener(new MultiTypeClickListener(this,types));
		filteredFiles.clear();
	}
	
	
}
