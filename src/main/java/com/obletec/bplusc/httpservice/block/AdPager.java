package com.obletec.bplusc.httpservice.block;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the welcome pictures one page at a time and turns to the next page every few seconds
 * while started, keeping the PageControl's dots in step. pause() stops the turning until the
 * next start(); release() stops it for good.
 */
public class AdPager extends FrameLayout {

    private static final long INTERVAL = 4000L;

    private final PageControl pageControl;
    private final int itemCount;
    private final Long adId;
    private List pageViews = new ArrayList();
    private int currentIndex;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!running || pageViews.isEmpty()) {
                return;
            }
            setCurrentIndex((currentIndex + 1) % pageViews.size());
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AdPager(Context context, PageControl pageControl, List pageViews, FrameLayout container,
            int itemCount, Long adId) {
        super(context);
        this.pageControl = pageControl;
        this.itemCount = itemCount;
        this.adId = adId;
        setPageViews(pageViews);
    }

    /** The id of the advertisement the pages link to, or -1. */
    public Long getAdId() {
        return adId;
    }

    public void setPageViews(List views) {
        pageViews = views == null ? new ArrayList() : new ArrayList(views);
        removeAllViews();
        for (Object o : pageViews) {
            View v = (View) o;
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (currentIndex >= pageViews.size()) {
            currentIndex = 0;
        }
        setCurrentIndex(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        if (pageControl != null && itemCount > 0) {
            pageControl.setCurrentIndex(index % itemCount);
        }
    }

    /** Starts turning the pages (a single page does not turn). */
    public void start() {
        handler.removeCallbacks(turn);
        running = pageViews.size() > 1;
        if (running) {
            handler.postDelayed(turn, INTERVAL);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(turn);
    }

    public void release() {
        pause();
        removeAllViews();
        pageViews = new ArrayList();
    }
}
