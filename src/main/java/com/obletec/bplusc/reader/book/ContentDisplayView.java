/*
 * Hosts the reader's page area: a PageContentView from the inflated layout plus a MebReadPannel
 * text-layout engine, with a share toolbar and two selection pickers. onFinishInflate runs
 * initViews, which loads the reader preferences and indexes the .ttf fonts found under the fonts
 * folder. It also applies the saved font, size and spacing to the engine and registers the
 * selection observer. The public methods then forward page content, flip bitmaps, themes, text
 * selection and read-aloud highlights to contentView and layoutView. Font and theme settings are
 * written to ReaderPreferences as they change. setTheme needs setPageLayout to have been called
 * first. After release() most methods would dereference null fields, so it must be the last call.
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.reader.ui.pageflip.PageBitmap;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.content.PageEntry;
import com.neusoft.html.LayoutView;
import com.neusoft.html.MebReadPannel;
import com.neusoft.html.SelectStatusNotify;
import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.beldetix.client.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面样式自定义类
 */
@SuppressWarnings("hiding")
public class ContentDisplayView extends RelativeLayout {

    private final String logTag = "ContentDisplayView";

    /**
     * Text layout engine created in initViews and attached to contentView; it is null after
     * release().
     */
    LayoutView layoutView;
    /**
     * Page view looked up by id in initViews; many methods check it for null because release()
     * clears it.
     */
    PageContentView contentView;

    private BitmapFactory.Options decodeOptions;
    public int themeMode;
    public int themeIndex;
    private int fontSize;
    private float lineSpacing;
    Context context;
    DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    /**
     * Font name to .ttf File; loadFonts keeps it the inverse of fontFileNames.
     */
    public Map fontFiles;
    public Map fontFileNames;
    private TtfNameReader fontLoader;
    /**
     * Static, so the selectable flag handed to the layout engine in initViews is shared by every
     * instance.
     */
    public static boolean globalSelectable = false;
    /**
     * Set by setSelectMode; onTouchEvent only consumes touches while it is true.
     */
    boolean selectable = false;
    PageLayout pageLayout;
    ShareToolBar shareToolBar;
    ImageView beginPicker;
    ImageView endPicker;
    int beginPickerHeight;
    int endPickerHeight;
    /**
     * The picker hit rectangle in checkPickerHit is twice this width plus a 10-pixel margin on
     * each side.
     */
    int pickerWidth = 19;
    int pickerOffset = 47;
    /**
     * The .ttf files indexed by the latest loadFonts pass, used to find fonts added or removed
     * since then.
     */
    public List fontList = null;
    String currentFontName = "normal";
    /** The display as the settings panel shows it: the name of the font in use. */
    public String pageConfig = currentFontName;

    ToolbarActionListener fontChangeListener;

    public ContentDisplayView(Context context) {
        this(context, null);
    }

    public ContentDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 无压缩的显示图像
     */
    public static Bitmap decodeRawBitmap(Context context, int drawableId) {

        // RGB_565 uses two bytes per pixel instead of four. The purgeable and shareable flags let
        // older Android releases reclaim the decoded pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The finally block closes the raw resource stream even when decoding throws; an error
        // while closing is ignored.
        InputStream is = context.getResources().openRawResource(drawableId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 查找字体文件
     */
    private List findTtfFiles(File dir) {
        // Walks dir depth-first and collects files whose text after the last dot is .ttf in any
        // case, for example Song.TTF. A missing path or a plain file yields an empty list.
        List list = new ArrayList();
        if (dir.exists() && dir.isDirectory()) {
            File mlist[] = dir.listFiles();
            if ((mlist != null) && (mlist.length > 0)) {
                for (File f : mlist) {
                    if (f.isDirectory()) {
                        list.addAll(findTtfFiles(f));
                    } else {
                        String s = f.getAbsolutePath();
                        int begin = s.lastIndexOf('.');
                        if (begin > -1) {
                            String extName = s.substring(begin);
                            if (extName.equalsIgnoreCase(".ttf")) {
                                list.add(f);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * One TtfNameReader is reused for every file. After a true result it holds the name of this
     * file, which loadFonts reads right away, so the two calls must stay paired.
     */
    private boolean loadFontFile(File ttfFile) {
        boolean flag = false;
        if (ttfFile.exists()) {
            if (fontLoader == null) {
                fontLoader = new TtfNameReader();
            }
            try {
                fontLoader.load(ttfFile.getAbsolutePath());
                flag = true;
            } catch (IOException e) {
                flag = false;
            }
        }

        return flag;
    }

    private void initViews() {
        // Preferences are loaded first because the size, spacing, theme, flip mode and font read
        // below come from them.
        ReaderPreferences.load(context);

        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.outHeight = displayMetrics.heightPixels;
        decodeOptions.outWidth = displayMetrics.widthPixels;

        contentView = ((PageContentView) findViewById(R.id.reader_customize));
        // The engine must exist before setDefaultFont, setFontSize and setLineSpacing below, which
        // call into it.
        layoutView = new MebReadPannel(context);
        contentView.setLayoutView(globalSelectable, layoutView);

        fontSize = ReaderPreferences.getSettingFontsize();
        lineSpacing = ReaderPreferences.getLineSpace();
        themeIndex = ReaderPreferences.getBookReaderTheme();
        themeMode = ReaderPreferences.getFlippingMode();

        // 加载字体目录下的字体数据到内存
        currentFontName = ReaderPreferences.getDefaultFont();
        // loadFonts also creates the fontFiles map, so it must run before the containsKey check
        // below.
        loadFonts("/sdcard/Reader_beldetix/Fonts/");
        // If the saved font's file is no longer in the folder, the view falls back to "normal".
        // setDefaultFont then writes that fallback back to the preferences.
        if (!fontFiles.containsKey(currentFontName)) {
            currentFontName = "normal";
        }
        setDefaultFont(currentFontName);

        layoutView.setFontSize(fontSize);
        setLineSpacing(lineSpacing);

        // Initializing Shared toolbar and two pickers.
        beginPicker = (ImageView) findViewById(R.id.reader_picker_begin);
        endPicker = (ImageView) findViewById(R.id.reader_picker_end);
        shareToolBar = (ShareToolBar) findViewById(R.id.reader_sharetoolbar);
        shareToolBar.setListener(new DisplayActionListener(this));
        // Routes selection changes from the engine to the SelectionStatusHandler created with this
        // view.
        layoutView.registSelectObserver(selectStatusNotify);

        // init screen height and width.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Update shared toolbar's position.
     */
    final void updateSharePosition() {
        // Places the toolbar centered horizontally and, by preference, 47 px below the end picker.
        // If it would run off the bottom, it goes just above the begin picker; if that is
        // negative, below the begin picker's top plus its height. Example: screen 480x800, toolbar
        // 400x100, end picker top 700, begin picker top 300, offset 0. Then x = 40 and y = 747;
        // 847 > 800, so y = 300 - 100 = 200.
        int startY = ((RelativeLayout.LayoutParams) beginPicker.getLayoutParams()).topMargin;
        int endY = ((RelativeLayout.LayoutParams) endPicker.getLayoutParams()).topMargin;
        int toolbarHeight = shareToolBar.getLayoutParams().height;
        int toolbarWidth = shareToolBar.getLayoutParams().width;
        float sharebarX = (screenWidth - toolbarWidth) / 2.0f;
        float sharebarY = 0;
        sharebarY = endY + 47 + touchOffsetY;

        if ((toolbarHeight + sharebarY) > screenHeight) {
            sharebarY = startY - toolbarHeight;
        }

        if (sharebarY < 0) {
            sharebarY = startY + beginPickerHeight;
        }

        shareToolBar.setMargins(sharebarX, sharebarY);
    }

    /**
     * Calculate the position of touch point, If not on picker,return -1. If on
     * begin picker,return 0; else return 1.
     * 
     * @param x
     *            X position of touch point.
     * @param y
     *            Y position of touch point
     * 
     * @return 1 for end picker, 0 for start picker,otherwise -1.
     */
    public int checkPickerHit(int x, int y) {
        // Both rectangles are built from getLocationOnScreen, so x and y must be screen
        // coordinates. The begin picker is tested first and wins where the two areas overlap.
        int beginr_x = 10;
        int beginr_y = 10;

        int endr_x = 10;
        int endr_y = 10;

        int beginPickerLocation[] = new int[2];
        int endPickerLocation[] = new int[2];
        beginPicker.getLocationOnScreen(beginPickerLocation);
        endPicker.getLocationOnScreen(endPickerLocation);
        // Get startPicker location on screen
        Rect rect_begin = new Rect(beginPickerLocation[0] - beginr_x, beginPickerLocation[1] - beginr_y,
                beginPickerLocation[0] + pickerWidth * 2 + beginr_x, beginPickerLocation[1] + beginPickerHeight
                        + beginr_y);
        // Get endPicker location on screen
        Rect rect_end = new Rect(endPickerLocation[0] - endr_x, endPickerLocation[1] - endr_y, endPickerLocation[0]
                + pickerWidth * 2 + endr_x, endPickerLocation[1] + endPickerHeight + endr_y);

        if (rect_begin.contains(x, y)) {
            return 0;
        }

        if (rect_end.contains(x, y)) {
            return 1;
        }
        return -1;

    }

    /**
     * Stops the page layout and detaches its flip listener, empties the share toolbar and drops
     * references. It then recycles a bitmap background, so this view must not draw afterwards.
     * Nulled fields are skipped on a second call.
     */
    public void release() {
        if (null != contentView) {
            contentView.release();
            contentView = null;
        }
        if (null != layoutView) {
            layoutView.clear();
            layoutView = null;
        }
        if (null != displayMetrics) {
            displayMetrics = null;
        }
        if (null != decodeOptions) {
            decodeOptions = null;
        }
        if (null != fontChangeListener) {
            fontChangeListener = null;
        }
        if (null != pageLayout) {
            pageLayout.pause();
            pageLayout.setPageFlipListener(null);
            pageLayout = null;
        }

        // Release share toolbar.
        if (shareToolBar != null) {
            shareToolBar.removeAllViews();
            shareToolBar = null;
        }
        if (beginPicker != null) {
            beginPicker = null;
        }
        if (endPicker != null) {
            endPicker = null;
        }

        Drawable bg = getBackground();
        if (bg != null) {
            bg.setCallback(null);
            if (bg instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) bg).getBitmap();
                bitmap.recycle();
            }
        }
    }

    /**
     * Maps the stored preference to the engine's spacing: 1.0 gives 1.15, 1.5 gives 1.5, and any
     * other value gives 1.35. The raw value is kept for the comparison in refreshFontSettings.
     */
    public void setLineSpacing(float lineSpacing) {
        float space = 1.5f;
        this.lineSpacing = lineSpacing;
        if (lineSpacing == 1.0f) {
            space = 1.15f;
        } else if (lineSpacing != 1.5f) {
            space = 1.35f;
        }
        layoutView.setLineSpace(space);
    }

    /**
     * Persists the size with an immediate commit, besides applying it to the engine.
     */
    public void setFontSize(int fontsize) {
        fontSize = fontsize;
        layoutView.setFontSize(fontsize);
        ReaderPreferences.setSettingFontsize(fontsize);
        ReaderPreferences.commit();
    }

    public void setVoiceArea(int scroll, int wordsCount, int maxVoiceLen, boolean isShowVoiceArea) {
        if (null != layoutView) {
            layoutView.caculateVoiceArea(scroll, wordsCount, maxVoiceLen, isShowVoiceArea);
        }
    }

    public void setPlaceholder(boolean focus) {
    }

    public void setFontChangeListener(ToolbarActionListener fontChangeListener) {
        this.fontChangeListener = fontChangeListener;
    }

    /**
     * A null page, or a call after release(), is ignored without error.
     */
    public void updatePageInfo(PageEntry pi, boolean isNoteBar, boolean enableEffect) {
        if (pi != null) {
            if (contentView != null) {
                contentView.setPageContent(pi, isNoteBar, enableEffect);
            }
        }
    }

    public void setPageLayout(PageLayout pl) {
        pageLayout = pl;
    }

    public void updatePageContent(PageBitmap pageBitmap, PageEntry pi, boolean back) {
        if (contentView != null) {
            if (pi == null) {
                return;
            }
            contentView.setFlipPage(pageBitmap, pi, back);
        }
    }

    public void setPageFlipState(PageBitmap pb, boolean forward) {
        if (contentView != null) {
            contentView.setFlipPageState(pb, forward);
        }
    }

    /**
     * Brings the font index in line with the folder's current contents. New files are added to
     * both maps and registered with FontFactory; files from the previous pass that are gone are
     * removed from both. For example, a previous list [a, b] and a folder now holding [b, c] adds
     * c, removes a and leaves b alone. Two files with the same font name leave only the later file
     * in fontFiles.
     */
    public void loadFonts(final String fontPath) {
        if (fontFiles == null) {
            fontFiles = new HashMap();
        }
        if (fontFileNames == null) {
            fontFileNames = new HashMap();
        }

        if (fontList == null) {
            fontList = new ArrayList();
        }
        List ttfFiles = findTtfFiles(new File(fontPath));
        for (Object obj : ttfFiles) {
            File ttfFile = (File) obj;
            // Short-circuit order matters: getFontName is read only after loadFontFile succeeded
            // for this same file.
            if ((!fontList.contains(ttfFile)) && (loadFontFile(ttfFile))) {
                String fontName = fontLoader.getFontName();
                fontFiles.put(fontName, ttfFile);
                fontFileNames.put(ttfFile, fontName);
                FontFactory.setLocalFont(fontName, ttfFile);
                AppLogger.info(logTag, "fontname = <" + fontName + ">");
            }
        }

        // Reads the name through fontFileNames because the file is gone and its name cannot be
        // read from it again.
        for (Object obj : fontList) {
            File ttfFile = (File) obj;
            if (!ttfFiles.contains(ttfFile)) {
                String fontName = (String) fontFileNames.get(ttfFile);
                fontFiles.remove(fontName);
                FontFactory.removeLocalFont(fontName);
                fontFileNames.remove(ttfFile);
            }
        }

        fontList.clear();
        fontList = ttfFiles;

    }

    /**
     * Turning selection off hides the toolbar and both pickers and clears the page title. Turning
     * it on shows them and puts the share hint in the title. The engine's select flag follows in
     * both cases.
     */
    public void setSelectMode(boolean enabled) {
        if (!enabled) {
            // Hide share toolbar.
            if (shareToolBar.getVisibility() == View.VISIBLE) {
                shareToolBar.setToolBarVisibility(View.GONE);
            }
            beginPicker.setVisibility(View.INVISIBLE);
            endPicker.setVisibility(View.INVISIBLE);
            contentView.setTitle(null);
        } else {
            shareToolBar.setVisibility(View.VISIBLE);
            beginPicker.setVisibility(View.VISIBLE);
            endPicker.setVisibility(View.VISIBLE);
            contentView.setTitle(context.getString(R.string.share_hint_text));
        }
        selectable = enabled;
        layoutView.setSelectAble(enabled);
    }

    /**
     * @param event
     * @return true, if touch on share toolbar. otherwise, return false.
     */
    public boolean isTouchOnShareBar(MotionEvent event) {
        // Compares the event's view-relative coordinates with the toolbar's hit rectangle, which
        // Android gives in the toolbar parent's coordinates.
        Rect hitbtn = new Rect();
        shareToolBar.getHitRect(hitbtn);
        if (hitbtn.contains((int) event.getX(), (int) event.getY())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-reads the preferences and changes the engine only when spacing or size differ from the
     * values last applied. For example, a stored spacing of 1.0 against a current 1.5 applies 1.15
     * and then calls the listener's onHide.
     */
    public void refreshFontSettings() {
        ReaderPreferences.load(context);
        float spacing = ReaderPreferences.getLineSpace();

        int fontsize = ReaderPreferences.getSettingFontsize();
        boolean delta = false;
        if ((spacing != lineSpacing) || (fontsize != fontSize)) {
            lineSpacing = spacing;
            fontSize = fontsize;
            delta = true;
        }
        if (delta) {
            layoutView.setFontSize(fontSize);
            setLineSpacing(lineSpacing);
            if (null != fontChangeListener) {
                fontChangeListener.onHide();
            }
        }
    }

    /**
     * Flip mode 1 uses the framed background set and lets themes 0, 1 and 4 use the customize
     * drawable. Any other mode uses the frameless set, and those three themes get no bitmap.
     * Themes 2 and 3 take their entry from the chosen set; other indexes leave bgId at 0, so only
     * colours are applied. The index must be valid for the colour arrays, and pageLayout must be
     * set.
     */
    public void setTheme(int index) {
        int selIndex = 1;

        Integer BG_FRAMES[] = ReaderThemes.BG_FRAMES;
        if (themeMode != 1) {
            BG_FRAMES = ReaderThemes.BG_NOFRAME;
        } else {
            selIndex = 0;
        }

        themeIndex = index;
        int color = ReaderThemes.BG_COLORS[themeIndex];
        int textColor = ReaderThemes.TEXT_COLORS[themeIndex];
        int searchHlColor = ReaderThemes.HIGHLIGHT_COLORS[themeIndex];

        layoutView.setTextColor(textColor);
        pageLayout.setBackColor(color);

        Integer bgId = 0;
        // The previous page bitmap is recycled before a new one is decoded, so the two never
        // coexist.
        this.contentView.recycleBitmap();
        switch (themeIndex) {
        case 0:
        case 1:
            if (selIndex == 0) {
                bgId = R.drawable.cmcc_reader_customize;
            }
            break;
        case 2:
        case 3:
            bgId = BG_FRAMES[themeIndex];
            break;
        case 4:
            if (selIndex == 0) {
                bgId = R.drawable.cmcc_reader_customize;
            }
            break;

        default:
            break;
        }

        Bitmap bgBitmap = null;
        if (bgId != 0) {
            bgBitmap = decodeRawBitmap(context, bgId);
        }

        this.contentView.setPageBitmap(bgBitmap, color, textColor, searchHlColor);

    }

    /**
     * Stores the name in the current-font field, pageConfig and the preferences. The engine is
     * skipped when it is null, as it is after release().
     */
    public void setDefaultFont(String fontName) {
        currentFontName = fontName;
        pageConfig = fontName;
        ReaderPreferences.setDefaultFont(fontName);
        ReaderPreferences.commit();
        if (this.layoutView != null) {
            this.layoutView.setDefaultFont(fontName);
        }
    }

    public boolean handleTouchSelect(MotionEvent event) {
        return layoutView.setTouchSelect(event);
    }

    public Object getLayoutLibrary() {
        return layoutView.getLayoutLibrary();
    }

    public void setDragArea(int area) {
        layoutView.setDragArea(area);
    }

    public void setSelectHintEnabled(boolean isEnable) {
        if (contentView != null) {
            contentView.setNeedDrawing(isEnable);
        }
    }

    /**
     * Returns false until the first loadFonts call creates the map.
     */
    public boolean hasFont(String fontName) {
        return (fontFiles != null) && (fontFiles.containsKey(fontName));
    }

    public String getSelectedText() {
        return layoutView.getSelectText();
    }

    public String getContentText() {
        if (contentView != null) {
            return contentView.getPageTitle();
        }
        return "";
    }

    public void clearVoiceArea() {
        if (layoutView != null) {
            layoutView.clearVoiceArea();
        }
    }

    public void dismissShareToolBar() {
        if (shareToolBar != null) {
            shareToolBar.refreshBackground();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Created with the view and registered with the engine in initViews.
     */
    private SelectStatusNotify selectStatusNotify = new SelectionStatusHandler(this);
    PointF beginTouchPoint = null;
    PointF endTouchPoint = null;
    float touchOffsetX = 0;
    /**
     * Added to the end picker's top margin when updateSharePosition places the toolbar.
     */
    float touchOffsetY = 0;

    /**
     * Returning false outside selection mode leaves the touch to other handlers; in selection mode
     * the engine gets every event and it is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selectable) {
            return false;
        } else {
            layoutView.touchEvent(event);
            return true;
        }
    }

    /** The reader's page-flip mode (0: none). */
    int mFlipType;

    /** Folder the font files were last loaded from. */
    String fontPath;

    /** The selection picker being dragged: 0 begin, 1 end, -1 none. */
    int movingPicker = -1;

    /**
     * Because loadFonts compares against the previous pass, fonts from an earlier folder that are
     * not in the new one are unregistered.
     */
    public void setFontDirectory(String fontPath) {
        this.fontPath = fontPath;
        loadFonts(fontPath);
    }

    /** Shows a page; same as updatePageInfo. */
    public void displayPage(PageEntry pi, boolean isNoteBar, boolean enableEffect) {
        updatePageInfo(pi, isNoteBar, enableEffect);
    }

    /** Draws into the flip bitmap; same as setPageFlipState. */
    public void setPageBitmap(PageBitmap pb, boolean forward) {
        setPageFlipState(pb, forward);
    }

    public void drawPage(PageBitmap pb, boolean forward) {
        setPageFlipState(pb, forward);
    }

    /** The flip animation ended: the page view may draw again. */
    public void setPageReady(boolean ready) {
        // Enables or disables the selection-hint drawing on the page view, then invalidates it.
        setSelectHintEnabled(ready);
        refresh();
    }

    public void setFontName(String fontName) {
        setDefaultFont(fontName);
    }

    public boolean isOnSelection(MotionEvent event) {
        return isTouchOnShareBar(event);
    }

    /** True when the touch falls on the page text rather than on the bars around it. */
    public boolean isInContentArea(MotionEvent event) {
        return contentView != null && event.getY() >= contentView.getTop()
                && event.getY() <= contentView.getBottom();
    }

    /**
     * Only records the picker index; this class does not read movingPicker anywhere.
     */
    public void movePicker(int picker) {
        movingPicker = picker;
    }

    /** Marks the words being read aloud; same as setVoiceArea. */
    public void highlightRange(int scroll, int begin, int end, boolean showArea) {
        // Invalidates the page view after the engine recomputes the area, so the highlight appears
        // without waiting for another redraw.
        setVoiceArea(scroll, begin, end, showArea);
        refresh();
    }

    public void highlightTtsText(int scroll, int begin, int end, boolean showArea) {
        highlightRange(scroll, begin, end, showArea);
    }

    public void clearTtsHighlight() {
        clearVoiceArea();
        refresh();
    }

    public void resetTtsHighlight() {
        clearTtsHighlight();
    }

    /**
     * Only the page view is invalidated; the pickers and toolbar are left as they are.
     */
    public void refresh() {
        if (contentView != null) {
            contentView.invalidate();
        }
    }

    public void resume() {
        refresh();
    }

    public void applySettings() {
        refreshFontSettings();
    }

    public void applyTheme() {
        // Re-runs setTheme with the current index, which picks up a changed flip mode and rebuilds
        // the background bitmap.
        setTheme(themeIndex);
    }

    public String getPageText() {
        return getContentText();
    }
}
