// Stand-in for the ViVame magazine engine view (com.vivame.mag.Vmag). The real engine lays out
// and animates the proprietary magazine pages; it is not rebuilt. This plain stand-in asks its
// host (a ParsingListener) for the bytes of an issue through pageData, once the host has content
// (isContentOrdered), and shows the pages that come back through notifyRes as images. Its issue
// layout: "VMAG", an int T (big-endian); then T bytes of table: an int page count, an int offset
// and an int length per page, and the certificate id (UTF-8, to the table's end; empty for clear
// pages). A page with a certificate id is a 16-byte IV and its AES ciphertext: the stand-in hands
// it to the host's decrypteContent, which hands the plain page back through notifyRes.
package com.vivame.mag;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.reader.ParsingListener;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Vmag extends Vmag1 {
    private static final int STATE_HEAD = -1;
    private static final int STATE_TABLE = -2;
    private final ParsingListener host;
    private final String cacheFolder;
    private int pageType;
    private boolean online;
    private final Map<Integer, byte[]> pages = new HashMap<Integer, byte[]>();
    private int[] pageRanges;
    private String certId;
    private boolean decrypting;
    private int currentPage = -1;
    private int wantedPage;
    private boolean catalogShown;
    private boolean fullScreen;
    private int contentOrderedStatus;
    private final ImageView pageView;
    private final TextView subtitleView;
    private int textColor = Color.BLACK;
    private int bgColor = Color.WHITE;

    /** host is the reader view that serves page data and hears the engine's events. */
    public Vmag(Activity activity, Object host, int pageType, boolean online, String cacheFolder) {
        super(activity);
        this.host = (ParsingListener) host;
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

    /** Asks the host for the head once it has the content. */
    private void load() {
        if (pageRanges == null && host.isContentOrdered(pageType) == 1) {
            host.pageData(STATE_HEAD, pageType + ",0", 0, 8);
        }
    }

    /** Asks the host for the bytes of the 0-based page; state carries its 1-based number. */
    private void requestPage(int index) {
        wantedPage = index;
        host.pageData(index + 1, pageType + "," + (index == pageRanges.length / 2 - 1 ? 1 : 0),
                pageRanges[2 * index], pageRanges[2 * index + 1]);
    }

    /** Bytes the host read for a request (state as asked), or a page the host decrypted. */
    public void notifyRes(byte[] data, int state, int pageType) {
        ByteBuffer in = ByteBuffer.wrap(data);
        if (state == STATE_HEAD) {
            if (data.length < 8 || in.getInt() != 0x564d4147) {
                host.vmagParseMessage(3);
            } else {
                host.pageData(STATE_TABLE, this.pageType + ",0", 8, in.getInt());
            }
        } else if (state == STATE_TABLE) {
            int count = in.getInt();
            if (count < 1 || count > in.remaining() / 8) {
                host.vmagParseMessage(3);
                return;
            }
            pageRanges = new int[2 * count];
            in.asIntBuffer().get(pageRanges);
            certId = new String(data, 4 + 4 * pageRanges.length, in.remaining() - 4 * pageRanges.length);
            requestPage(wantedPage);
        } else if (certId.length() > 0 && !decrypting) {
            decrypting = true;
            host.decrypteContent(data, certId, state, pageType);
            decrypting = false;
        } else {
            pages.put(state - 1, data);
            if (state - 1 == wantedPage) {
                showPage(wantedPage);
                host.isloaded(true);
            }
        }
    }

    private void showPage(int index) {
        currentPage = index;
        byte[] data = pages.get(index);
        pageView.setImageBitmap(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /** 1-based page number, 0 before any page is shown. */
    public int getCurPageNum() {
        return currentPage + 1;
    }

    public int getPageCount() {
        return pageRanges == null ? 0 : pageRanges.length / 2;
    }

    /** Jumps to the 1-based page, asking the host for it when it has not come yet. */
    public void jumpPage(int page) {
        if (page >= 1 && page <= getPageCount()) {
            catalogShown = false;
            if (pages.containsKey(page - 1)) {
                showPage(page - 1);
            } else {
                requestPage(page - 1);
            }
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

    /** The host has content (1) or not (0); with content, the issue is asked for. */
    public void setContentOrderedStatus(int status) {
        contentOrderedStatus = status;
        load();
    }

    public void cleanData() {
        pages.clear();
        pageRanges = null;
        currentPage = -1;
        wantedPage = 0;
        catalogShown = false;
        pageView.setImageBitmap(null);
    }

    public void reStart(int pageType, boolean online) {
        this.pageType = pageType;
        this.online = online;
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
