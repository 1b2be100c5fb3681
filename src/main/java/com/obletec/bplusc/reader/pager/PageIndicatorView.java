package com.obletec.bplusc.reader.pager;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.widget.PageNavigationListener;
import com.beldetix.client.R;

/**
 * The page switcher under the chapter, bookmark and note lists: a previous button, the current page
 * (which can be typed over to jump), the page count and a next button. Pages are one-based. Presses
 * go to the PageNavigationListener, which loads the page and then reports it back through
 * setPageRange.
 */
public class PageIndicatorView extends LinearLayout implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /** Landscape, as passed to setOrientation; portrait is 1. */
    public static final int ORIENTATION_LANDSCAPE = 2;

    private PageNavigationListener listener;
    private Button prevButton;
    private Button nextButton;
    private EditText pageText;
    private TextView countText;

    private int pageCount = 1;
    private int currentPage = 1;
    private int startIndex = 1;
    private int pageSize = 0;
    private int orientationMode = 1;
    private int screenWidth;
    private float density = 1.0f;
    private String contentType;
    private boolean online = true;

    public PageIndicatorView(Context context, PageNavigationListener listener) {
        super(context);
        this.listener = listener;
        init(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        prevButton = new Button(context);
        prevButton.setText("<");
        prevButton.setOnClickListener(this);
        pageText = new EditText(context);
        pageText.setInputType(InputType.TYPE_CLASS_NUMBER);
        pageText.setImeOptions(EditorInfo.IME_ACTION_GO);
        pageText.setSingleLine(true);
        pageText.setGravity(Gravity.CENTER);
        pageText.setOnEditorActionListener(this);
        countText = new TextView(context);
        nextButton = new Button(context);
        nextButton.setText(">");
        nextButton.setOnClickListener(this);
        addView(prevButton);
        addView(pageText);
        addView(countText);
        addView(nextButton);
        showPage();
    }

    public void setListener(PageNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == prevButton) {
            listener.onPreviousPage();
        } else if (v == nextButton) {
            listener.onNextPage();
        }
    }

    /**
     * A typed page number is kept between 1 and the page count and then asked for.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int page;
        try {
            page = Integer.parseInt(pageText.getText().toString().trim());
        } catch (NumberFormatException e) {
            showPage();
            return true;
        }
        page = Math.max(1, Math.min(page, pageCount));
        if (listener != null) {
            listener.onPageSelected(page, pageCount);
        }
        return true;
    }

    public void setPageCount(int count) {
        this.pageCount = count;
        showPage();
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The page now shown, with the index of its first entry and the entries a page holds.
     */
    public void setPageRange(int start, int size, int page) {
        this.startIndex = start;
        this.pageSize = size;
        this.currentPage = page;
        showPage();
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
        showPage();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setPageText(String text) {
        pageText.setText(text);
    }

    public void setEditable(boolean editable) {
        pageText.setEnabled(editable);
        pageText.setFocusable(editable);
        pageText.setFocusableInTouchMode(editable);
    }

    public void setButtonsEnabled(boolean prevEnabled, boolean nextEnabled) {
        prevButton.setEnabled(prevEnabled);
        nextButton.setEnabled(nextEnabled);
    }

    public void setArrowsEnabled(boolean prevEnabled, boolean nextEnabled) {
        setButtonsEnabled(prevEnabled, nextEnabled);
    }

    /**
     * 2 for landscape, 1 for portrait: the page field takes a smaller share of a wide screen. The
     * row itself always stays horizontal.
     */
    @Override
    public void setOrientation(int mode) {
        super.setOrientation(HORIZONTAL);
        this.orientationMode = mode;
        applyWidths();
    }

    public void setScreenOrientation(int mode) {
        setOrientation(mode);
    }

    public void setScreenMetrics(int widthPixels, float density) {
        this.screenWidth = widthPixels;
        this.density = density;
        applyWidths();
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
        updateEditable();
    }

    public void setOnline(boolean online) {
        this.online = online;
        updateEditable();
    }

    /**
     * Offline, only local books (type "1") can be paged, so only then is the number field open.
     */
    private void updateEditable() {
        setEditable(online || "1".equals(contentType));
    }

    public void updateUIResource() {
        int color = getResources().getColor(R.color.booklist_title_text_color);
        pageText.setTextColor(color);
        countText.setTextColor(color);
        prevButton.setTextColor(color);
        nextButton.setTextColor(color);
    }

    private void applyWidths() {
        if (screenWidth <= 0 || pageText == null) {
            return;
        }
        int share = orientationMode == ORIENTATION_LANDSCAPE ? 6 : 4;
        pageText.setWidth(screenWidth / share);
        int padding = (int) (8 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    private void showPage() {
        if (pageText == null) {
            return;
        }
        pageText.setText(String.valueOf(currentPage));
        countText.setText("/" + pageCount);
    }
}
