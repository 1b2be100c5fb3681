// Stand-in for the ViVame magazine engine view (com.vivame.mag.Vmag). The real engine lays out
// and animates the proprietary magazine pages and asks its host for their bytes; it is not
// rebuilt. This plain stand-in lets the reader run: it keeps the pages the host hands it through
// notifyRes (shown when they are images), the current page, the catalogue flag and the styles.
package com.vivame.mag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Vmag extends Vmag1 {
    private final Object host;
    private final String cacheFolder;
    private int pageType;
    private boolean online;
    private final List<byte[]> pages = new ArrayList<byte[]>();
    private int currentPage;
    private boolean catalogShown;
    private boolean fullScreen;
    private int contentOrderedStatus;
    private final ImageView pageView;
    private final TextView subtitleView;
    private int textColor = Color.BLACK;
    private int bgColor = Color.WHITE;

    /**
     * host is the reader view that serves page data and hears the engine's events; the stand-in
     * keeps it but asks it for nothing.
     */
    public Vmag(Activity activity, Object host, int pageType, boolean online, String cacheFolder) {
        super(activity);
        this.host = host;
        this.pageType = pageType;
        this.online = online;
        this.cacheFolder = cacheFolder;
        pageView = new ImageView(activity);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        subtitleView = new TextView(activity);
        addView(subtitleView);
        setBackgroundColor(bgColor);
    }

    /** Page data the host decrypted for a request: kept as the next page. */
    public void notifyRes(byte[] data, int state, int pageType) {
        if (data != null && data.length > 0) {
            pages.add(data);
            if (pages.size() == 1) {
                showPage(0);
            }
        }
    }

    private void showPage(int index) {
        currentPage = index;
        Bitmap bitmap = null;
        if (index >= 0 && index < pages.size()) {
            byte[] data = pages.get(index);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        pageView.setImageBitmap(bitmap);
    }

    /** 1-based page number, 0 before any page is shown. */
    public int getCurPageNum() {
        return pages.isEmpty() ? 0 : currentPage + 1;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Jumps to the 1-based page; pages not yet received are not shown. */
    public void jumpPage(int page) {
        if (page >= 1 && page <= pages.size()) {
            catalogShown = false;
            showPage(page - 1);
        }
    }

    public boolean isHasCatalog() {
        return !pages.isEmpty();
    }

    public boolean isCatalog() {
        return catalogShown;
    }

    public void showCatalog() {
        catalogShown = isHasCatalog();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void changeFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        titleView.setVisibility(fullScreen ? GONE : VISIBLE);
    }

    public void setContentOrderedStatus(int status) {
        contentOrderedStatus = status;
    }

    public void cleanData() {
        pages.clear();
        currentPage = 0;
        catalogShown = false;
        pageView.setImageBitmap(null);
    }

    public void reStart(int pageType, boolean online) {
        this.pageType = pageType;
        this.online = online;
        cleanData();
    }

    public void release() {
        cleanData();
    }

    public void setTextView(int fontSize, int fontColor, int bgColor, float textScale,
            boolean nightMode) {
        this.textColor = fontColor;
        this.bgColor = bgColor;
        titleView.setTextColor(fontColor);
        subtitleView.setTextColor(fontColor);
        subtitleView.setTextSize(fontSize * textScale);
        setBackgroundColor(bgColor);
    }

    public void setTitleText2(String text) {
        subtitleView.setText(text);
    }

    // Catalogue styling: the stand-in draws no catalogue, it only takes the values.

    public void setCatalogTitleText(int size, int color) {
    }

    public void setCatalogItemText(int size, int color) {
    }

    public void setCatalogBgColor(int color) {
    }

    public void setCatalogBgImg(int resId) {
    }

    public void setCatalogTitleImg(int resId) {
    }

    public void setCatalogTitleImg2(int resId) {
    }

    public void setCatalogItemBgResId(int resId) {
    }

    public void setDotImage(int normalResId, int selectedResId) {
    }

    public void setCatalogItemMargin(int margin) {
    }

    public void setCatalogTitleHeight(int height) {
    }

    public void setCatalogTitleHeight2(int height) {
    }

    public void setCatalogItemHeight(int height) {
    }

    public void setCatalogSummaryText(int size, int color) {
    }

    public void setCatalogFreeImage(int resId, int width, int height) {
    }
}
