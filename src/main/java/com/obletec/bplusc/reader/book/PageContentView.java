/*
 * Draws one reader page and the status line around it, using a PageDrawer for the page and its
 * status renderer for the header and footer text. Inflation calls init, which builds the drawer
 * and registers the time and battery receivers; release undoes that registration. setLayoutView
 * must run after inflation and before setPageContent, because both use the drawer, the text view
 * and layoutView without null checks. The status renderer is held in a static field, so every
 * instance writes its clock, title, note and colour to the same object. onDraw chooses between a
 * flip bitmap, an image page and a text page.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.neusoft.html.LayoutView;
import com.neusoft.reader.ui.pageflip.PageBitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PageContentView extends View {
    private PageEntry pageContent = null;
    private LayoutView layoutView;
    private Context context;
    private Bitmap pageBitmap = null;
    private int pageOffset = 0;
    private DisplayMetrics displayMetrics;
    private TextView textView;
    private PageBitmap pageFlipper;
    private PageDrawer pageRenderer;
    /**
     * Static, so the most recently initialised instance's renderer is the one that all instances
     * update and draw.
     */
    private static ProgressRenderer statusBar;
    private boolean fullScreen = false;
    private boolean flipping = false;
    private boolean needDraw = true;
    /**
     * Both receivers are registered in init and unregistered in release, so the two calls must be
     * paired.
     */
    private BroadcastReceiver timeReceiver = new RefreshReceiver(this);
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    public PageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Does nothing until init has taken the status renderer from the drawer.
     */
    void setStatusBarValue(int value, int extra) {
        if (statusBar != null) {
            statusBar.setProgress(value);
        }
    }

    /**
     * Runs only from onFinishInflate, so a view built only with the constructor has no drawer and
     * no status renderer. statusBar must be read after pageRenderer exists, and updateTime runs
     * last so the clock shows before the first minute tick arrives.
     */
    private void init() {
        textView = new TextView(context);
        pageRenderer = new PageDrawer(context);
        statusBar = pageRenderer.getRenderer();
        recycleBitmap();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(timeReceiver, filter);
        context.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateTime();
    }

    /**
     * Formats the current time as 24-hour hours and minutes (for example 21:07) and repaints so
     * the status line shows it.
     */
    final void updateTime() {
        if (statusBar != null) {
            Date date = new Date(System.currentTimeMillis());
            String strTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
            statusBar.setRightText(strTime);
            invalidate();
        }
    }

    /**
     * Call once for each init; the receivers are registered only there and their fields are
     * cleared here.
     */
    public void release() {
        recycleBitmap();
        context.unregisterReceiver(timeReceiver);
        timeReceiver = null;
        context.unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
    }

    /**
     * statusBar is dereferenced without a check, so this needs init to have run first.
     */
    public void setPageBitmap(Bitmap bmp, int offset, int position, int widgetStatusBarColor) {
        pageBitmap = bmp;
        pageOffset = offset;
        if (null != pageRenderer) {
            pageRenderer.setBitmap(bmp, offset, position, widgetStatusBarColor);
        }
        statusBar.setColor(widgetStatusBarColor);
        invalidate();
    }

    public void drawPageContent(Canvas canvas, PageEntry pe) {
        if (null != pageRenderer && null != pe) {
            pageRenderer.drawPage(canvas, pe);
        }
    }

    /**
     * Needs setLayoutView first and a non-null pe, because layoutView and pe are used without
     * checks. The note, when present, becomes the left status text.
     */
    public void setPageContent(PageEntry pe, boolean isRecNeeded, boolean needDraw) {
        this.needDraw = needDraw;
        layoutView.setNeedDraw(needDraw);
        pageContent = pe;
        layoutView.setPageContent(pe.getEntry(), isRecNeeded);
        if(pe.getNote()!=null)
            statusBar.setLeftText(pe.getNote());
         invalidate();
    }

    /**
     * Draws pe into the flip bitmap only when that bitmap holds another page, or when force is
     * set. For example, a bitmap already owned by pe is left as it is unless force is true.
     */
    public void setFlipPage(PageBitmap flip, PageEntry pe, boolean force) {
        if (null == pe || null == flip) {
            return;
        }
        if (flip.getOwner() != pe || force) {
            flip.setOwner(pe);
            drawPageContent(flip.getCanvas(), pe);
        }
    }

    public void setFlipPageState(PageBitmap flip,boolean force) {
        setFlipPage(flip, pageContent,force);
    }

    public void setTitle(String title) {
        if (null != statusBar) {
            statusBar.setCenterText(title);
        }
    }

    public void setNeedDrawing(boolean draw) {
        needDraw = draw;
        if (null != layoutView) {
            layoutView.setNeedDraw(needDraw);
        }
    }

    /**
     * Insets are given in dp and scaled by screen density. At density 2 they are 35 to 70 at the
     * top, 20 to 40 at the left and right, and 25 to 50 at the bottom. The same insets go to both
     * the layout view and the drawer so that text and decorations line up.
     */
    public void setLayoutView(boolean fullScreen, LayoutView lv) {
        this.fullScreen = fullScreen;
        layoutView = lv;
        layoutView.setNeedDraw(true);
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        float topStatusBarHeight = 35*displayMetrics.density;
        float leftPadding = 20*displayMetrics.density;
        float rightPadding = 20*displayMetrics.density;
        float bottomPadding = 25*displayMetrics.density;
        layoutView.setLayoutScale(displayMetrics.widthPixels, displayMetrics.heightPixels, leftPadding, topStatusBarHeight, rightPadding, bottomPadding);

        Paint paint = textView.getPaint();
        Point headerPos = new Point();
        Point footerPos = new Point();
        headerPos.x = (int) leftPadding;
        // The header baseline sits 11 dp above the bottom of the top inset, lifted by the font
        // descent. At density 2 that is 70 − 22 − descent.
        headerPos.y = (int) (topStatusBarHeight - 11 * displayMetrics.density - paint.getFontMetrics().descent);
        footerPos.x = (int) leftPadding;
        // The footer baseline sits 3 dp above the screen bottom. At density 2 on a 1920-pixel
        // screen that is 1914 − descent.
        footerPos.y = (int) (displayMetrics.heightPixels- 3 * displayMetrics.density - paint.getFontMetrics().descent);
        pageRenderer.setTextConfig(fullScreen, lv, paint, headerPos, paint, footerPos);
        pageRenderer.setLayoutBounds(displayMetrics.widthPixels, displayMetrics.heightPixels, leftPadding, topStatusBarHeight, rightPadding, bottomPadding);
        statusBar.setPaint(paint);
    }

    /**
     * Recycles the held bitmap only if it is not already recycled, then asks the drawer to release
     * its own.
     */
    public void recycleBitmap() {
        if (null != pageBitmap && !pageBitmap.isRecycled()) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        if (null != pageRenderer) {
            pageRenderer.recycleBitmap();
        }
    }

    public String getPageTitle(){
    	if(null != pageContent){
    		String sMarkNote = pageContent.getNote();
    		if(null != sMarkNote)
    			return sMarkNote;
    	}
    	return "";
    }
    
    @Override
    public void dispatchDraw(Canvas canvas) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // When needDraw is false, nothing is painted. An ImagePageEntry is drawn whole by the
        // drawer. Other pages get the background, then selection, annotated text and ellipsized
        // text when an entry exists.
        if (needDraw) {
            if (flipping && null != pageFlipper) {
                canvas.drawBitmap(pageFlipper.getBitmap(), 0, 0, null);
            } else {
                if ((null != pageContent) && (pageContent instanceof ImagePageEntry)) {
                    if (null != pageRenderer) {
                        pageRenderer.drawImagePage(canvas, (ImagePageEntry) pageContent);
                    }
                } else {
                    if (null != pageRenderer) {
                        pageRenderer.drawBackground(canvas);
                    }
                    if (null != pageRenderer && null != pageContent  && null != pageContent.getEntry()) {
                        pageRenderer.drawTextSelection(canvas);
                        pageRenderer.drawPageWithAnnotations(canvas, pageContent);
                        pageRenderer.drawEllipsizedText(canvas, pageContent.getText());
                    }
                    // The shared status renderer is drawn last on text pages, so it paints over
                    // the page content.
                    PageDrawer.drawSharedRenderer(canvas);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        init();
    }
}
