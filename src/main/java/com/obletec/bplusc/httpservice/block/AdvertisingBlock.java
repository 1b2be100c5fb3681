/*
 * Shows a full-screen carousel of ad pages, each a stack of layers: a stretched ad image over a
 * placeholder, a play icon, a title, a share icon, a decorative graphic and a clickable detail
 * text. The constructor works out the page count and decodes the placeholder bitmap. setupPager
 * then builds the pages with buildPages and hands the list to AdPager. Images are decoded one task
 * at a time through the handler queue by ImageLoadTask, which fills imageCache and marks each
 * ImageSlot loaded; RefreshHandler later retries unloaded slots and frees the placeholder.
 * releaseResources sets released and loadCancelled so that late tasks and messages do nothing,
 * then recycles the bitmaps shown in slots, those in loadedBitmaps and the placeholder.
 */
package com.obletec.bplusc.httpservice.block;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.AdItem;
import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisingBlock extends BaseView {
    /**
     * Carousel over pageViews; the click and share handlers pause it before opening another
     * screen.
     */
    AdPager pager;

    /**
     * Scaled placeholder that buildPages puts into every image view; one instance is shared by all
     * slots until their own images arrive.
     */
    Bitmap defaultBitmap = null;

    private BitmapFactory.Options decodeOptions;

    /**
     * Parsed only when displayType is "1" and adId is non-null; handed to AdPager as is.
     */
    private Long adId; // 广告ID 如果有广告跳转 这个值为广告ID 否则为-1

    /**
     * Full-size source bitmaps kept after scaling so releaseResources can recycle them; the scaled
     * copies live in the slots and in defaultBitmap.
     */
    private ArrayList loadedBitmaps = null;

    /**
     * Holds only the most recently posted task, so releaseResources can unpost just that one;
     * earlier queued tasks are stopped by loadCancelled instead.
     */
    private ImageLoadTask loadTask = null;

    /**
     * Item index that buildPages reads for each page; it advances once per page and wraps to 0, so
     * the pages cycle through adItems.
     */
    private int currentIndex = 0;

    private PageControl pageControl;

    private ArrayList adItems;

    private FrameLayout container;

    /**
     * Number of pages to build, which can differ from itemCount: two items give four pages.
     */
    private int pageCount;

    /**
     * Number of items as supplied, before any duplication; used by the page indicator and by
     * AdPager.
     */
    private int itemCount;

    Activity activity;

    RefreshHandler refreshHandler;

    /**
     * Maps an image path to a SoftReference of its scaled bitmap, so pages showing the same item
     * share one bitmap until the collector clears the reference.
     */
    Map imageCache;

    boolean loadCancelled = false;

    /**
     * Set on release; RefreshHandler returns at once when it is true, before touching the lists
     * nulled there.
     */
    boolean released = false;

    /**
     * Created in the constructor, so it posts to the constructing thread's looper and image loads
     * run one after another on that thread.
     */
    private Handler handler = null;

    private final String urlPrefix = "http://";
    
    /**
     * Evaluated once, after the BaseView constructor has run, from content height h and decorative
     * graphic height p as h/2 + (h/2 - p)/2. With h 1200 and p 100 this is 600 + 250 = 850, which
     * centres the graphic in the lower half.
     */
    private int contentTopMargin = (int) ((getContentHeight()/2) + ((getContentHeight()/2) - context.getResources().getDimension(R.dimen.welcome_particular_height))/2);

    View.OnClickListener itemClickListener = new ItemClickListener(this);

    View.OnClickListener closeClickListener = new CloseClickListener(this);

    View.OnClickListener shareClickListener = new ShareClickListener(this);

    ArrayList slotHolders;

    List pageViews;

    public AdvertisingBlock(Context context, ArrayList adItems, String displayType, String adId) {
        super(context, "", false, "");
        activity = (Activity) context;
        refreshHandler = new RefreshHandler(this);
        handler = new Handler();
        imageCache = new HashMap();

        // A non-numeric adId with displayType "1" makes Long.parseLong throw NumberFormatException
        // out of the constructor.
        if (displayType != null && displayType.equals("1") && adId != null) {
            this.adId = Long.parseLong(adId);
        } else {
            this.adId = -1L;
        }
        this.adItems = adItems;
        pageControl = new PageControl(context);
        container = (FrameLayout) contentView.findViewById(R.id.advertsingframelayout);
        slotHolders = new ArrayList();
        pageViews = new ArrayList();
        loadedBitmaps = new ArrayList();
        // Two items become four pages, filled as items 0, 1, 0, 1 by the wrapping index in
        // buildPages. One item stays one page, any other count gives one page per item, and an
        // empty list gives no pages.
        pageCount = adItems.size();
        itemCount = pageCount;
        if (pageCount == 2) {
            pageCount = 4;
        }
        if (itemCount == 1) {
            pageCount = 1;
        }
        // The caller's list is changed here: a lone item is appended a second time, so adItems
        // holds two entries while pageCount stays 1.
        if (adItems.size() == 1) {
            AdItem adItem = new AdItem();
            adItem = (AdItem) adItems.get(0);
            adItems.add(adItem);
        }
        // Must run before setupPager, whose buildPages puts defaultBitmap into each image view,
        // and after loadedBitmaps exists, since the source bitmap is added to it.
        loadDefaultBitmap(getScreenWidth());
        setupPager();
    }

    /**
     * Reads the image at the given file path twice, first for its bounds only and then in full,
     * and stretches it to screen width by content height through createScaleMatrix.
     */
    Bitmap decodeScaledBitmap(String imageUrl, int screenWidth) {
        Matrix matrix;
        int width;
        int height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUrl, options);
        width = options.outWidth;
        height = options.outHeight;
        // Zero or negative bounds mean the file is missing or cannot be decoded; the null leaves
        // the caller's slot unloaded.
        if (width <= 0 || height <= 0) {
            return null;
        }
        matrix = createScaleMatrix(width, height, screenWidth);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The unscaled source is kept so releaseResources can recycle it; only the scaled copy is
        // returned, cached and shown.
        loadedBitmaps.add(bitmap);
        return scaledBitmap;
    }

    /**
     * Prepends the prefix unless it already appears anywhere in url. A null url becomes the prefix
     * followed by the text null, and an https address, which lacks the prefix, gets it added in
     * front.
     */
    String toFullUrl(String url) {
        if (url == null) {
            return urlPrefix + url;
        }

        if (!url.contains(urlPrefix)) {
            return urlPrefix + url;
        }

        return url;
    }

    /**
     * Posts the task rather than decoding here, so the work runs later on the handler's thread, in
     * posting order.
     */
    void loadImage(String url, ImageSlot slot) {
        loadTask = new ImageLoadTask(this, url, slot);

        handler.post(loadTask);
    }

    final int getScreenWidth() {
        WindowManager windowManager;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        return display.getWidth();
    }

    /**
     * Display height minus the status bar height stored in ReaderPreferences; used as the target
     * image height and in contentTopMargin.
     */
    private int getContentHeight() {
        WindowManager windowManager;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int statusBarHeight = ReaderPreferences.getStatusBarHeight();
        Display display = windowManager.getDefaultDisplay();

        return display.getHeight() - statusBarHeight;
    }

    /**
     * create a Matrix used to scale a picture new width equals to screen
     * resolution.
     */
    public Matrix createScaleMatrix(int oldWidth, int oldHeight, int newWidth) {
        // Width and height are scaled independently, so the aspect ratio is not kept. For example,
        // a 480 by 800 image with newWidth 720 and content height 1000 is scaled by 1.5 across and
        // 1.25 down.
        float scale;
        float newimageScale;
        Matrix matrix = new Matrix();
        scale = (float) newWidth / (float) oldWidth;
        float height = this.getContentHeight();
        newimageScale = height / oldHeight;
        matrix.postScale(scale, newimageScale);
        return matrix;
    }

    public void setupPager() {
        FrameLayout.LayoutParams pageControlParams;
        // The indicator gets itemCount, the real number of items, not pageCount.
        pageControl.setItems(adItems, itemCount);
        pageControl.setCurrentIndex(0);
        pageControl.setOrientation(LinearLayout.HORIZONTAL);
        pageControlParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                (int) context.getResources().getDimension(R.dimen.pageControl_height));
        pageControlParams.gravity = Gravity.TOP;
        // Places the indicator below the decorative graphic, at the graphic's top plus its height
        // plus a fixed gap.
        pageControlParams.topMargin = (int) (contentTopMargin +
                context.getResources().getDimension(R.dimen.welcome_particular_height)
                + context.getResources().getDimension(R.dimen.welcome_pageControl_topmargin));
        pageControl.setLayoutParams(pageControlParams);
        pageControl.setPageCount(pageControl.getPageCount());
        // The pages must exist before AdPager is created, since pageViews is passed to its
        // constructor.
        buildPages();

        pager = new AdPager(context, pageControl, pageViews, container, itemCount, adId);

        pager.setCurrentIndex(0);
        pager.start();
        pager.setLongClickable(true);
        pager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The pager is added first so that the indicator, added later to the FrameLayout, is drawn
        // on top of it.
        container.addView(pager);
        container.addView(pageControl);
    }

    public void loadDefaultBitmap(int screenWidth){
        int width;
        int height;
        Matrix matrix;
        Bitmap bitmap;
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        InputStream boundsStream = context.getResources().openRawResource(R.drawable.welcome_default);
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
        // no usable bitmap, so defaultBitmap is only set properly after the second pass.
        defaultBitmap = BitmapFactory.decodeStream(boundsStream, null, decodeOptions);
        FileUtils.closeQuietly(boundsStream);
        width = decodeOptions.outWidth;
        height = decodeOptions.outHeight;
        matrix = createScaleMatrix(width, height, screenWidth);
        decodeOptions.inJustDecodeBounds = false;
        InputStream pixelStream = context.getResources().openRawResource(R.drawable.welcome_default);
        bitmap = BitmapFactory.decodeStream(pixelStream, null, decodeOptions);
        FileUtils.closeQuietly(pixelStream);
        // The scaled copy becomes the placeholder, and the source goes to loadedBitmaps for
        // recycling.
        defaultBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        loadedBitmaps.add(bitmap);
        decodeOptions = null;
    }

    public void buildPages() {
        String[] contents;
        // Each page is a FrameLayout of stacked layers, with later children on top: ad image, play
        // icon, title, share icon, decorative graphic and detail text.
        for (int i = 0; i < pageCount; i++) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            LinearLayout imageLayout = new LinearLayout(context);
            imageLayout.setOrientation(LinearLayout.HORIZONTAL);
            imageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            imageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            imageLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            MaskingImageView imageView = new MaskingImageView(context);
            ImageSlot imageSlot = new ImageSlot(this);
            imageView.setPadding(0, 0, 0, 0);
            // Tapping the ad image closes the activity through CloseClickListener.
            imageView.setOnClickListener(closeClickListener);
            imageView.setImageBitmap(defaultBitmap);
            imageSlot.loadState = ImageSlot.LOAD_STATE_NONE;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            imageLayout.addView(imageView);
            frameLayout.addView(imageLayout);
            imageSlot.imageView = imageView;
            // Queues this page's image from the current item; the slot shows the placeholder until
            // the task succeeds.
            loadImage(((AdItem) adItems.get(currentIndex)).imageUrl, imageSlot);
            slotHolders.add(imageSlot);

            LinearLayout linearlayout = new LinearLayout(context);
            linearlayout.setGravity(Gravity.CENTER);
            ImageView play = new ImageView(context);
            play.setLayoutParams(new LinearLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.welcome_play_width),
                    (int)context.getResources().getDimension(R.dimen.welcome_play_height)));
            play.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.welcome_play));
            linearlayout.addView(play);
            frameLayout.addView(linearlayout);

            // Only displayType "0" hides the play icon; "1" and "3" set it visible, and any other
            // value leaves the default visibility.
            if (!"1".equals(((AdItem) adItems
                    .get(currentIndex)).displayType)
                    && !"3".equals(((AdItem) adItems
                            .get(currentIndex)).displayType)) {
                if ("0".equals(((AdItem) adItems
                        .get(currentIndex)).displayType)) {
                    linearlayout.setVisibility(View.INVISIBLE);
                }
            } else {
                linearlayout.setVisibility(View.VISIBLE);
            }

            LinearLayout linearlayoutTitle = new LinearLayout(context);
            linearlayoutTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView title = new TextView(context);
            title.setText(context.getResources().getString(R.string.welcome_title));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)context.getResources()
                    .getDimension(R.dimen.paper_welcome_title_textsize));
            title.setTextColor(ThemeResources.getColor(R.color.white));
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = (int)context.getResources().getDimension(R.dimen.welcome_title_textsize_topmargin);
            title.setLayoutParams(titleParams);
            linearlayoutTitle.addView(title);
            frameLayout.addView(linearlayoutTitle);

            LinearLayout share = new LinearLayout(context);
            LinearLayout shareIcon = new LinearLayout(context);
            shareIcon.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            shareIcon.setGravity(Gravity.RIGHT);
            // These values are read before currentIndex advances, so they come from the item
            // shown on this page. Indices: 0 image URL, 1 link URL, 2 share title, 3 share content,
            // 4 display type, 5 URL.
            contents = new String[6];
            contents[0] = ((AdItem) adItems.get(currentIndex)).imageUrl;
            contents[1] = ((AdItem) adItems.get(currentIndex)).linkUrl;
            contents[2] = ((AdItem) adItems.get(currentIndex)).shareTitle;
            contents[3] = ((AdItem) adItems.get(currentIndex)).shareContent;
            contents[4] = ((AdItem) adItems.get(currentIndex)).displayType;
            contents[5] = ((AdItem) adItems.get(currentIndex)).url;
            // Wraps to 0 after the last item, so the next page reads the next item in turn.
            currentIndex = (currentIndex + 1) < adItems.size() ? (currentIndex + 1) : 0;
            ImageView sharePic = new ImageView(context);
            sharePic.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.welcome_share));
            sharePic.setLayoutParams(new LinearLayout.LayoutParams((int)context.getResources()
                    .getDimension(R.dimen.welcome_share_width),(int)context.getResources()
                    .getDimension(R.dimen.welcome_share_height)));
            shareIcon.addView(sharePic);
            sharePic.setOnClickListener(shareClickListener);
            // The same array is also tagged on the detail text, so the share and detail handlers
            // read the same item's fields.
            sharePic.setTag(contents);
            share.addView(shareIcon);
            frameLayout.addView(share);

            LinearLayout linearlayoutSleek = new LinearLayout(context);
            LinearLayout.LayoutParams paramsLinearlayoutSleek = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView sleek = new ImageView(context);
            sleek.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.welcome_sleek));
            LinearLayout.LayoutParams paramsSleek = new LinearLayout.LayoutParams(
                    (int)context.getResources().getDimension(R.dimen.welcome_particular_width),
                    (int)context.getResources().getDimension(R.dimen.welcome_particular_height));
            paramsSleek.topMargin = contentTopMargin;
            paramsSleek.rightMargin = (int) context.getResources()
            .getDimension(R.dimen.welcome_sleek_rightmargin);
            sleek.setLayoutParams(paramsSleek);
            linearlayoutSleek.setLayoutParams(paramsLinearlayoutSleek);
            linearlayoutSleek.setGravity(Gravity.RIGHT);
            linearlayoutSleek.addView(sleek);
            frameLayout.addView(linearlayoutSleek);

            LinearLayout linearlayoutParticular = new LinearLayout(context);
            LinearLayout.LayoutParams particularParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            TextView particular = new TextView(context);
            particular.setTag(contents);
            LinearLayout.LayoutParams particularTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,(int)context.getResources().getDimension(R.dimen.welcome_particular_top_margin_height));

            particular.setGravity(Gravity.RIGHT);
            // Puts the detail text just below the decorative graphic, at the graphic's top plus
            // its height plus a fixed gap.
            particularTextParams.topMargin = (int) (contentTopMargin +
                    context.getResources().getDimension(R.dimen.welcome_particular_height) +
                    context.getResources().getDimension(R.dimen.welcome_particular_topmargin));
            particularTextParams.rightMargin = 15;
            // The integer division happens first: a 720 pixel screen gives 180 times 3 = 540,
            // which leaves the text in the right quarter.
            particularTextParams.leftMargin = getScreenWidth()/4*3;
            particular.setLayoutParams(particularTextParams);
            particular.setText(context.getResources().getString(R.string.welcome_particular_text));
            particular.setTextSize(TypedValue.COMPLEX_UNIT_PX ,(int)context.getResources()
                    .getDimension(R.dimen.welcome_particular_textsize));
            particular.setTextColor(ThemeResources.getColor(R.color.white));
            particular.setOnClickListener(this.itemClickListener);
            linearlayoutParticular.setLayoutParams(particularParams);
            linearlayoutParticular.addView(particular);
            frameLayout.addView(linearlayoutParticular);
            imageLayout.setBackgroundResource(R.drawable.welcome_default);
            pageViews.add(frameLayout);
        }
    }

    @Override
    public void onShown() {
    }

    @Override
    protected void createContentView() {
        contentView = (LinearLayout) inflater.inflate(R.layout.advertsing, null);
    }

    @Override
    public void startRefreshThread() {
        // The new thread only posts a message; RefreshHandler does the work on the thread that
        // created it.
        Runnable runnable = new RefreshRunnable(this);
        new Thread(runnable).start();
    }

    @Override
    public void releaseResources() {
        if (this.pager != null) {
            this.pager.release();
        }
        this.pageControl = null;
        // released is set before the lists are nulled, so a late RefreshHandler message returns
        // instead of reading them.
        this.released = true;
        if (this.loadTask != null) {
            // loadCancelled makes every still-queued ImageLoadTask return; removeCallbacks only
            // unposts the last one.
            this.loadCancelled = true;
            handler.removeCallbacks(this.loadTask);
            loadTask = null;
        }
        container.removeAllViews();
        container = null;
        if (adItems != null) {
            adItems.clear();
            adItems = null;
        }
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
        if (slotHolders != null) {
            for (int i = 0; i < slotHolders.size(); i++) {
                // Slots can share one bitmap, either the placeholder or a cached image, so the
                // isRecycled check prevents recycling it a second time.
                BitmapDrawable d = (BitmapDrawable) ((ImageSlot) slotHolders.get(i)).imageView
                        .getDrawable();
                if (d != null && !d.getBitmap().isRecycled()) {
                    d.setCallback(null);
                    d.getBitmap().recycle();
                    ((ImageSlot) slotHolders.get(i)).imageView.setImageBitmap(null);
                }
            }
            slotHolders.clear();
            slotHolders = null;
        }
        if (loadedBitmaps != null) {
            for (int i = 0; i < loadedBitmaps.size(); i++) {
                if (loadedBitmaps.get(i) != null && !((Bitmap) loadedBitmaps.get(i)).isRecycled()) {
                    ((Bitmap) loadedBitmaps.get(i)).recycle();
                }
            }
            loadedBitmaps.clear();
            loadedBitmaps = null;
        }
        // The placeholder may already be recycled through a slot still showing it, or nulled by
        // RefreshHandler after all slots loaded.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }
        super.releaseResources();
    }

}
