package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.view.MotionEvent;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.web.JSWebView;

/**
 * The web view newspaper pages are shown in. It hands the page text the reader asked for
 * (f_getNewsContent) to its WebPageConfig, and turns a horizontal swipe of more than FLIP_RATIO of
 * the screen width into the next page (swipe left) or the previous one (swipe right).
 */
public class BaseWebView extends JSWebView {
    /** Part of the screen width a swipe must cover to turn the page. */
    public static final float FLIP_RATIO = 0.167F;

    protected final WebPageConfig config;
    /** Share information of the page being loaded. */
    DismissOnClickListener requestCallback;
    private float downX;
    private float downY;

    public BaseWebView(Context context, WebPageConfig config) {
        super(context);
        this.config = config;
    }

    public void setRequestCallback(DismissOnClickListener callback) {
        requestCallback = callback;
    }

    @Override
    public void getNewsContentCallback(String result) {
        if (config != null) {
            config.onContentLoaded(result);
        }
    }

    /** Without a connection a page load cannot finish, so it is stopped. */
    public void onNetworkChanged() {
        if (!NetworkManager.getInstance(getContext()).isConnected()) {
            stopLoading();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            float flipDistance = PaperUtils.getDisplayMetrics(getContext()).widthPixels * FLIP_RATIO;
            if (config != null && Math.abs(dx) > flipDistance && Math.abs(dx) > Math.abs(dy)) {
                if (dx < 0) {
                    config.onNextPage();
                } else {
                    config.onPreviousPage();
                }
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }
}
