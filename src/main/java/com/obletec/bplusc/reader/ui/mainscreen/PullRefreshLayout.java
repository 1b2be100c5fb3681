package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Puts a pull-to-refresh header above a page's content. Pulling down while the scrolling view is
 * at its top shows the header; letting go past its height starts a refresh (pullRefreshStart on the
 * listener), which lasts until the page says it has finished.
 */
public class PullRefreshLayout extends LinearLayout implements MainScreenCallback {

    private final PullRefreshHeaderView header;

    private final View scrollable;

    private final PullRefreshListener listener;

    private float downY = -1;

    private boolean headerEnabled = true;

    public PullRefreshLayout(Context context, View content, PullRefreshListener listener) {
        this(context, content, content, listener);
    }

    /** content is shown under the header; scrollable is the view whose top a pull must start at. */
    public PullRefreshLayout(Context context, View content, View scrollable, PullRefreshListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.scrollable = scrollable;
        this.listener = listener;
        header = new PullRefreshHeaderView(context, listener);
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean atTop() {
        return scrollable == null || !scrollable.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!headerEnabled || header.getState() == PullRefreshState.STATE_LOADING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                return downY >= 0 && ev.getY() - downY > 10 && atTop();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downY < 0) {
            return super.onTouchEvent(ev);
        }
        float pulled = ev.getY() - downY;
        int threshold = Math.max(1, header.getHeight());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(View.VISIBLE);
                header.setState(pulled > threshold ? PullRefreshState.STATE_UP : PullRefreshState.STATE_DOWN);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (header.getState() == PullRefreshState.STATE_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.pullRefreshStart();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            default:
                return true;
        }
    }

    /** Shows the header as loading, or puts it away. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            header.setVisibility(View.VISIBLE);
            header.setState(PullRefreshState.STATE_LOADING);
        } else {
            header.setState(PullRefreshState.STATE_IDLE);
            header.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean loading) {
        setRefreshing(loading);
    }

    /** The refresh is over; a successful one notes the time of this update. */
    public void finishRefresh(boolean success) {
        if (success) {
            header.recordUpdateTime();
        }
        setRefreshing(false);
    }

    public void onRefreshFinished(boolean success) {
        finishRefresh(success);
    }

    public void onRefreshComplete(boolean success) {
        finishRefresh(success);
    }

    /** Whether pulling may show the header at all. */
    public void setHeaderVisible(boolean visible) {
        headerEnabled = visible;
        if (!visible) {
            setRefreshing(false);
        }
    }

    @Override
    public void updateUIResource() {
        header.updateUIResource();
    }
}
