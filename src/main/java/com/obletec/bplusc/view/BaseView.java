package com.obletec.bplusc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;

/**
 * A block of a page: an optional title line over the block's content. The constructor builds the
 * block's frame and then asks the subclass for its content through the hooks
 * {@link #createView()}, {@link #createContentView()} and {@link #inflateContentView()}; whatever
 * view they leave in {@link #rootLayout}, {@link #rootView}, {@link #contentView} or
 * {@link #contentLayout} is shown, in that order. {@link #getView()} gives the block's view.
 */
public abstract class BaseView implements MainScreenCallback {

    /** The screen the block is on, under the names the blocks use. */
    protected Context context;
    protected Context blockContext;
    protected Context hostContext;
    protected Context appContext;
    protected Context host;
    protected android.app.Activity activity;

    protected LayoutInflater inflater;
    protected LayoutInflater layoutInflater;

    protected String blockTitle;
    /** Whether the title line reaches over the block's whole width. */
    protected boolean overflow;
    /** A second text of the block, such as the book's title. */
    protected String subTitle;

    /** The block's whole view: the title line and the content. */
    protected LinearLayout blockView;
    /** Same as {@link #blockView}. */
    protected LinearLayout containerView;
    protected TextView titleView;

    // what the content hooks build
    protected LinearLayout rootLayout;
    protected View rootView;
    public View contentView;
    protected LinearLayout contentLayout;

    /** The adapter of the block's list, if it has one. */
    protected ListAdapter listAdapter;

    private boolean aboveSearchBlock;
    private boolean belowSearchBlock;

    public BaseView(Context context, String title, boolean overflow) {
        this(context, title, overflow, null);
    }

    public BaseView(Context context, String title, boolean overflow, String subTitle) {
        this.context = context;
        this.blockContext = context;
        this.hostContext = context;
        this.appContext = context;
        this.host = context;
        this.activity = context instanceof android.app.Activity ? (android.app.Activity) context : null;
        this.inflater = LayoutInflater.from(context);
        this.layoutInflater = inflater;
        this.blockTitle = title;
        this.overflow = overflow;
        this.subTitle = subTitle;

        blockView = new LinearLayout(context);
        blockView.setOrientation(LinearLayout.VERTICAL);
        containerView = blockView;
        if (title != null && title.length() > 0) {
            titleView = new TextView(context);
            titleView.setText(title);
            blockView.addView(titleView);
        }

        createView();
        createContentView();
        inflateContentView();
        View content = rootLayout != null ? rootLayout
                : rootView != null ? rootView : contentView != null ? contentView : contentLayout;
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            blockView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    // ---- content hooks; a block overrides the one it uses ----

    protected void createView() {
    }

    protected void createContentView() {
    }

    protected void inflateContentView() {
    }

    // ---- the block's views ----

    public View getView() {
        return blockView;
    }

    /** The content the hooks built, or the whole block when they built none. */
    public View getContentView() {
        if (contentView != null) {
            return contentView;
        }
        if (contentLayout != null) {
            return contentLayout;
        }
        if (rootLayout != null) {
            return rootLayout;
        }
        return rootView != null ? rootView : blockView;
    }

    /** Places the block right above the page's search block. */
    public void markAboveSearchBlock() {
        aboveSearchBlock = true;
        belowSearchBlock = false;
    }

    /** Places the block right below the page's search block. */
    public void markBelowSearchBlock() {
        belowSearchBlock = true;
        aboveSearchBlock = false;
    }

    public boolean isAboveSearchBlock() {
        return aboveSearchBlock;
    }

    public boolean isBelowSearchBlock() {
        return belowSearchBlock;
    }

    // ---- life of the block ----

    /** Shows the block's data again; see {@link #refresh()}. */
    public void refreshView() {
        refresh();
    }

    /** Reloads what the block shows; the block's own {@link #onRefresh()} does the work. */
    public void refresh() {
        onRefresh();
        blockView.invalidate();
    }

    protected void onRefresh() {
    }

    /** An image of the block has arrived: the block is drawn again. */
    public void notifyImageLoaded() {
        if (listAdapter instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) listAdapter).notifyDataSetChanged();
        }
        blockView.invalidate();
    }

    /** The block became visible. */
    public void onShown() {
    }

    /** Starts the block's periodic refresh, for blocks that have one. */
    public void startRefreshThread() {
    }

    /** Opens the full page behind the block's title, for blocks that have one. */
    public void openCatalog() {
    }

    public void scrollToTop() {
    }

    public void scrollToBottom() {
    }

    /** Redraws the block in the current skin. */
    public void updateUIResource() {
        blockView.invalidate();
    }

    /** Lets go of the block's content. */
    public void release() {
        blockView.removeAllViews();
        listAdapter = null;
    }

    public void recycle() {
        release();
    }

    public void releaseResources() {
        release();
    }

    public void destroy() {
        release();
    }
}
