/*
 * Builds the full-screen bookshelf search popup: a themed keyword box, search and clear buttons,
 * and a shaded area, each wired to a listener that holds this popup. The listeners read and write
 * the package-visible fields keywordText, keyword and confirmDialog directly. The constructor sets
 * the context before setupWindow inflates the content. dismiss clears the view fields and closes
 * any open dialog before closing the window.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class SearchPopupWindow extends PopupWindow {
    
    /**
     * 关键字文本框
     */
    EditText keywordText;
    /**
     * 搜索按钮
     */
    private ImageButton searchButton;
    /**
     * “一键清空”按钮
     */
    ImageButton  clearButton;
    /**
     * 确认框
     */
    ReaderDialog confirmDialog;
    /**
     * 关键词
     */
    String keyword = "";
    
    /**
     * Used by setupWindow, the listeners and the dialog; it is set before any view is built.
     */
    Context context;

    /**
     * Field initialisers run before the constructor body, so these listeners exist by the time
     * setupWindow attaches them.
     */
    protected View.OnClickListener searchClickListener = new SearchButtonListener(this);
    
    protected View.OnClickListener clearClickListener = new ClearTextListener(this);
    
    /**
     * 关键字文本框监听器
     */
    protected TextWatcher textWatcher = new KeywordTextWatcher(this);
    
    /**
     * PopupWindow消失监听器
     */
    private View.OnClickListener dismissClickListener = new PopupDismissListener(this);

    public SearchPopupWindow(Context context) {
        super(context);
        this.context = context;
        setupWindow();
    }

    /**
     * 创建搜索界面并添加默认相关事件
     * @param context 上下文
     * @return 搜索界面
     */
    private View buildContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.localbookshelf_popwindow_search, null);
        LinearLayout searchLayout = (LinearLayout) contentView.findViewById(R.id.search_layout);
        // Alpha 200 of 255 keeps the search bar mostly opaque; the shadow uses the same value.
        searchLayout.getBackground().setAlpha(200);
        
        // One dimension pads all four sides of the search bar; the other two set the keyword box's
        // left and right text padding.
        int topAndRightOffset = (int) context.getResources().getDimension(R.dimen.local_search_pop_window_padding);
        int leftOffset = (int) context.getResources().getDimension(R.dimen.local_search_layout_marginLeft);
        int rightOffset = (int) context.getResources().getDimension(R.dimen.local_search_keyword_text_paddingRight);
        // 搜索界面周围padding
        searchLayout.setPadding(topAndRightOffset, topAndRightOffset, topAndRightOffset, topAndRightOffset);
        
        // 关键字文本框
        keywordText = (EditText) contentView.findViewById(R.id.keyword_text);
        keywordText.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.local_search_input));
        keywordText.setPadding(leftOffset, 0, rightOffset,0);
        // 搜索按钮
        searchButton = (ImageButton) contentView.findViewById(R.id.search_button);
        searchButton.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.local_search_btn_bg));
        // “一键清空”按钮
        clearButton = (ImageButton) contentView.findViewById(R.id.clean_alltext_button);
        clearButton.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.local_search_delete_btn_icon));
        // 阴影
        TextView shadow = (TextView) contentView.findViewById(R.id.shadow);
        shadow.getBackground().setAlpha(200);
        
        searchButton.setOnClickListener(searchClickListener);
        clearButton.setOnClickListener(clearClickListener);
        // The text watcher is called on every edit of the keyword box.
        keywordText.addTextChangedListener(textWatcher);
        // Tapping the shadow outside the search bar closes the popup.
        shadow.setOnClickListener(dismissClickListener);

        return contentView;
    }

    private void setupWindow() {
        // Both layout modes match the parent, so the popup covers the whole window.
        this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background, even an empty bitmap, lets the window handle outside touches and
        // the back key.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        this.setContentView(this.buildContentView(context));
        // The window must be focusable for the keyword box to receive keyboard input.
        setFocusable(true);
    }

    @Override
    public void dismiss() {
        // Listeners that fire after dismissal find these fields null, which DialogConfirmListener
        // checks for.
        keyword = null;
        keywordText = null;
        searchButton = null;
        clearButton = null;
        if(null != confirmDialog){
            confirmDialog.dismiss();
        }
        super.dismiss();
    }
}
