/*
 * Builds a vertical, scrollable list of pushed items below a title bar, with one row per item of
 * layout type "", "1" or "2" and dividers after small rows. After building the rows it starts an
 * image download for each item of type "1" or "2". Each result returns through GexinHandler to
 * setDownloadedImage, which finds the item by its picUrl hash, maps it to a row and swaps in the
 * decoded bitmap. A receiver registered during construction calls refreshTheme on skin switches,
 * which recolors rows by their tags. onDestroy unregisters that receiver and recycles downloaded
 * bitmaps. With a null or empty item list none of this setup runs.
 */
package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.beldetix.client.R;

import java.util.LinkedList;
import java.util.List;

public class GexinLayout extends LinearLayout implements Lifecycle
{
    /**
     * Set only when the item list is non-empty; every builder and the receiver registration read
     * it, so none of them may run before the constructor assigns it.
     */
    private Context context;

    /**
     * Display width in pixels, the base for the outer padding, divider width, banner size and the
     * gap beside small-row images.
     */
    private int screenWidth;
    
    private int screenHeight;
    
    private LinearLayout headerLayout;

    private ScrollView scrollView;

    private LinearLayout itemContainer;

    private List items;

    /**
     * Tags set on every child of itemContainer; refreshTheme reads them to decide how to recolor
     * each child.
     */
    private final String bigLogoTag = "big_logo";

    private final String smallLogoTag = "small_logo";

    private final String dividerTag = "divider";

    /**
     * layoutType values: "1" gives a full-width banner and "2" a small row with an image; an empty
     * string gives a small row without one, and any other value gives no row.
     */
    private final String typeBigLogo = "1";

    private final String typeSmallLogo = "2";

    private BroadcastReceiver themeReceiver;

    /**
     * Decoded once on first use and shared by every row of that type; these are never added to
     * loadedBitmaps, so recycleBitmaps leaves them alone.
     */
    private Bitmap defaultBigLogo;

    private Bitmap defaultSmallLogo;

    private List loadedBitmaps;

    private Handler handler;

    public GexinLayout(final Context context, final List items)
    {
        super(context);
        // The handler and receiver exist for any item list, but the receiver is only registered,
        // and the views only built, when there is at least one item.
        this.handler = new GexinHandler(this);
        this.themeReceiver = new ThemeReceiver(this);
        if (items != null && items.size() != 0)
        {
            this.context = context;
            this.items = items;
            initMetrics();
            initViews();
            // Downloads start after initViews so the rows that setDownloadedImage looks up already
            // exist when results arrive.
            downloadAllImages();
        }
    }

    private void initMetrics()
    {
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.loadedBitmaps = new LinkedList();
        registerThemeReceiver();
    }

    private void initViews()
    {
        // For a 720 px wide screen this is 22 px (720 / 32 = 22.5, truncated), used around the
        // scroll content and on the item container's sides.
        int padding = screenWidth / 32;
        
        LayoutParams mainLayoutparams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        this.setLayoutParams(mainLayoutparams);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(ThemeResources.getColor(R.color.gexin_newspaper_outside_background));
        this.addView(createTitleBar());

        mainLayoutparams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        this.scrollView = new ScrollView(context);
        this.scrollView.setLayoutParams(mainLayoutparams);

        LayoutParams scrollViewChildParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        LinearLayout scrollViewChild = new LinearLayout(context);
        scrollViewChild.setLayoutParams(scrollViewChildParams);
        scrollViewChild.setPadding(padding, padding, padding, padding);
        scrollViewChild.setOrientation(LinearLayout.VERTICAL);
        scrollViewChild.setBackgroundColor(ThemeResources.getColor(R.color.gexin_newspaper_outside_background));

        LayoutParams itemContainerParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemContainer = new LinearLayout(context);
        itemContainer.setLayoutParams(itemContainerParams);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        applyItemPadding(itemContainer, padding);
        itemContainer.setBackgroundColor(ThemeResources.getColor(R.color.white));
        scrollViewChild.addView(itemContainer);
        this.scrollView.addView(scrollViewChild);
        this.addView(this.scrollView);

        // Rows are added in item order, which rowIndexOf and findChildByIndex rely on when mapping
        // a download back to its view.
        for (int i = 0; i < items.size(); i++)
        {
            GexinItem item = (GexinItem) items.get(i);
            // Items with an empty layoutType get a small row with no image and are never
            // downloaded, since downloadAllImages skips that type.
            if (("").equals(item.layoutType))
            {
                itemContainer.addView(createSmallLogoItem(item, null));
                // A divider follows every small row except one made for the last item; banner rows
                // never get one. Items of unknown type still count as the last item, so a small
                // row followed only by such items still gets a divider.
                if (i < items.size() - 1)
                {
                    itemContainer.addView(createDivider());
                }
            }
            else if ((typeBigLogo).equals(item.layoutType))
            {
                // Starts with the default big logo; if that decode returned null,
                // createBigLogoItem falls back to a small row without an image.
                itemContainer.addView(createBigLogoItem(item, getDefaultBigLogo()));
            }
            else if ((typeSmallLogo).equals(item.layoutType))
            {
                itemContainer.addView(createSmallLogoItem(item, getDefaultSmallLogo()));
                if (i < items.size() - 1)
                {
                    itemContainer.addView(createDivider());
                }
            }
        }
    }

    private LinearLayout createDivider()
    {
        // Width is seven eighths of the screen, e.g. 720 - 720 / 8 = 630 px, with a height of 1
        // px. Having no children is what lets findChildByIndex skip it.
        LayoutParams dividerParam = new LayoutParams(screenWidth - screenWidth / 8, 1);
        LinearLayout divider = new LinearLayout(context);
        divider.setLayoutParams(dividerParam);
        divider.setBackgroundColor(ThemeResources.getColor(R.color.gexin_newspaper_outside_background));
        divider.setTag(dividerTag);
        return divider;
    }

    private boolean startsWithBigLogo()
    {
        return ((GexinItem) items.get(0)).layoutType.equals("1");
    }

    private boolean endsWithBigLogo()
    {
        return ((GexinItem) items.get(items.size() - 1)).layoutType.equals("1");
    }

    private void applyItemPadding(LinearLayout container, int padding)
    {
        // Top padding only when the first item is a banner, bottom padding only when the last one
        // is; the sides always get it. For items big, small with padding 22 this gives 22, 22, 22,
        // 0 as left, top, right, bottom.
        container.setPadding(padding, startsWithBigLogo() ? padding : 0, padding,
                endsWithBigLogo() ? padding : 0);
    }

    private LinearLayout createTitleBar()
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, (int) context.getResources().getDimension(
                        R.dimen.top_title_height));
        CommonSecondaryPageLayout titleBar = new CommonSecondaryPageLayout(context);
        titleBar.setLayoutParams(layoutParams);

        // CommonSecondaryPageLayout must contain a TextView with the secondary_title_text id; its
        // text becomes the gexin_title string.
        TextView title = (TextView) titleBar.findViewById(com.beldetix.client.R.id.secondary_title_text);
        title.setText(context.getResources().getString(com.beldetix.client.R.string.gexin_title));
        return titleBar;
    }

    private void downloadAllImages()
    {
        for (int i = 0; i < items.size(); i++)
        {
            GexinItem item = (GexinItem) items.get(i);
            // Only banners and small rows with an image request a picture, one request per such
            // item, even when two items share a picUrl.
            if (this.typeBigLogo.equals(item.layoutType) || this.typeSmallLogo.equals(item.layoutType))
            {
                downloadImage(item.picUrl);
            }
        }
    }

    private void downloadImage(String url)
    {
        // A new presenter per URL, all reporting to the same handler, where each result is matched
        // back to its item by the file path.
        DownloadContentPresenter downloadPresenter = new DownloadContentPresenter(context,
                handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
        Bundle args = new Bundle();
        args.putString("url", url);
        downloadPresenter.sendWithArgs(args);
    }

    private View createBigLogoItem(final GexinItem item, final Bitmap imageBit)
    {
        View childForMainContainer = null;
        // A null bitmap gives a small row without an image instead of a banner, so its tag is
        // small_logo and refreshTheme treats it as one.
        if (imageBit == null)
        {
            childForMainContainer = createSmallLogoItem(item, imageBit);
        }
        else
        {
            // Banner height is a third of seven eighths of the screen width: for 720 px, 630 / 3 =
            // 210 px, and the title band is 210 / 4 = 52 px.
            int margin = screenWidth - screenWidth / 8;
            int itemHeight = margin / 3;

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, itemHeight);
            childForMainContainer = new RelativeLayout(context);
            childForMainContainer.setLayoutParams(containerParams);
            childForMainContainer.setTag(bigLogoTag);
            childForMainContainer.setOnClickListener(new PushItemClickListener(context, item));

            LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            MaskingImageView image = new MaskingImageView(context);
            image.setLayoutParams(imageParams);
            image.setImageBitmap(imageBit);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ViewGroup) childForMainContainer).addView(image);

            RelativeLayout.LayoutParams textBgParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, itemHeight / 4);
            // The band and the title sit at the bottom over the image. The child order image,
            // band, title is what refreshBigLogoTheme reads by indexes 0 and 2.
            textBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            MaskingImageView textBg = new MaskingImageView(context);
            textBg.setLayoutParams(textBgParams);
            textBg.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.gexin_title_bg));
            ((ViewGroup) childForMainContainer).addView(textBg);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            TextView title = new TextView(context);
            title.setLayoutParams(textParams);
            title.setGravity(Gravity.BOTTOM);
            title.setTextColor(ThemeResources.getColor(R.color.white));
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            title.setText(item.title);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            ((ViewGroup) childForMainContainer).addView(title);
        }
        return childForMainContainer;
    }

    private View createSmallLogoItem(final GexinItem item, final Bitmap imageBit)
    {
        // Sizes derive from the gexin_item_height dimension: for 120 px the vertical padding is 20
        // and the image is 80 px wide, and the text gap is screenWidth / 40, which is 18 px at
        // 720.
        int rowHeight = (int) context.getResources().getDimension(R.dimen.gexin_item_height);
        int padding = rowHeight / 6;
        int gap = this.screenWidth / 40;
        int imageW = rowHeight - padding * 2;
        LinearLayout rootView = null;
        RelativeLayout textContainer = null;
        LinearLayout.LayoutParams layoutParams = null;
        MaskingImageView image = null;

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                rowHeight);
        rootView = new LinearLayout(context);
        rootView.setLayoutParams(layoutParams);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setPadding(0, padding, 0, padding);
        rootView.setTag(smallLogoTag);
        rootView.setOnClickListener(new PushItemClickListener(context, item));

        RelativeLayout.LayoutParams textVsContainerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        textContainer = new RelativeLayout(context);
        textContainer.setLayoutParams(textVsContainerLayoutParams);

        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView title = new TextView(context);
        title.setLayoutParams(textLp);
        title.setLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        title.setText(item.title);
        textContainer.addView(title);

        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView subtitle = new TextView(context);
        subtitle.setLayoutParams(subtitleParams);
        subtitle.setSingleLine();
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subtitle.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        subtitle.setText(item.msg);
        // With a bitmap the row holds the image and then the text container, with a gap before the
        // text; without one it holds only the text container. refreshSmallLogoTheme tells the two
        // apart by child count.
        if (null != imageBit)
        {
            textContainer.setPadding(gap, 5, 0, 5);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageW,
                    ViewGroup.LayoutParams.FILL_PARENT);
            image = new MaskingImageView(context);
            image.setLayoutParams(imageParams);
            image.setImageBitmap(imageBit);
            rootView.addView(image);
        }
        else
        {
            textContainer.setPadding(0, 5, 0, 5);
        }
        // The subtitle is added after the title, so the text container's children are the title at
        // 0 and the subtitle at 1, as refreshSmallLogoTheme expects.
        textContainer.addView(subtitle);
        rootView.addView(textContainer);
        return rootView;
    }

    /**
     * Maps a row index to a view position by skipping childless children, which are the
     * dividers. For items small, small, big the children are row, divider, row, divider, big, so
     * index 2 maps to position 4. Every child is cast to ViewGroup.
     */
    private ViewGroup findChildByIndex(int index, ViewGroup container)
    {
        // counts the non-empty children; once the wanted one is reached it holds its real position
        int realIndex = 0;
        int round = container.getChildCount();
        for (int i = 0; i < round; i++)
        {
            ViewGroup v = (ViewGroup) container.getChildAt(i);
            if (!isEmptyGroup(v))
            {
                if (realIndex == index)
                {
                    realIndex = i;
                    break;
                }
                realIndex++;
            }
        }

        return (ViewGroup) container.getChildAt(realIndex);
    }

    private boolean isEmptyGroup(ViewGroup view)
    {
        // Dividers are the only children built without children of their own; every row has at
        // least a text container or an image.
        return view.getChildCount() == 0;
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
        unregisterThemeReceiver();
        recycleBitmaps();
    }

    private void registerThemeReceiver()
    {
        IntentFilter themeFilter = new IntentFilter();
        // The receiver fires only for a broadcast that uses exactly this action string.
        themeFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        context.registerReceiver(themeReceiver, themeFilter);
    }

    private void unregisterThemeReceiver()
    {
        context.unregisterReceiver(themeReceiver);
    }

    final void refreshTheme()
    {
        // Reapplies the theme colors to the layout, the item container and each row; rows are
        // recognized by their tags rather than by type or position.
        setBackgroundColor(ThemeResources.getColor(R.color.gexin_newspaper_outside_background));
        if (headerLayout != null)
        {
            headerLayout.setBackgroundColor(ThemeResources.getColor(R.color.gexin_newspaper_outside_background));
        }
        itemContainer.setBackgroundColor(ThemeResources.getColor(R.color.white));

        int childCount = itemContainer.getChildCount();
        View v = null;
        for (int i = 0; i < childCount; i++)
        {
            v = itemContainer.getChildAt(i);
            // Every child that initViews adds carries one of the three tags, so getTag is not null
            // here.
            if (smallLogoTag.equals(v.getTag().toString()))
            {
                refreshSmallLogoTheme(v);
            }
            else if (bigLogoTag.equals(v.getTag().toString()))
            {
                refreshBigLogoTheme(v);
            }
            else if (dividerTag.equals(v.getTag().toString()))
            {
                setDividerBackground(v);
            }
        }
    }

    private void setDividerBackground(View v)
    {
        LinearLayout divider = (LinearLayout) v;
        divider.setBackgroundColor(ThemeResources.getColor(R.color.gexin_newspaper_outside_background));
    }

    private void refreshBigLogoTheme(View v)
    {
        RelativeLayout container = (RelativeLayout) v;
        // Index 0 is the image, invalidated so it redraws; index 2 is the title, after the band at
        // 1.
        View image = container.getChildAt(0);
        image.invalidate();

        TextView title = (TextView) container.getChildAt(2);
        title.setTextColor(ThemeResources.getColor(R.color.white));
    }

    private void refreshSmallLogoTheme(View v)
    {
        RelativeLayout textContainer = null;
        LinearLayout parent = (LinearLayout) v;
        int round = parent.getChildCount();
        // One child means a row built without an image; two mean the image and then the text
        // container.
        if (round == 1)
        {
            textContainer = (RelativeLayout) parent.getChildAt(0);
        }
        else if (round == 2)
        {
            MaskingImageView image = (MaskingImageView) parent.getChildAt(0);
            image.invalidate();
            textContainer = (RelativeLayout) parent.getChildAt(1);
        }

        if (null != textContainer)
        {
            TextView text = (TextView) textContainer.getChildAt(0);
            text.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

            TextView subtitle = (TextView) textContainer.getChildAt(1);
            subtitle.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        }
    }

    void setDownloadedImage(String path)
    {
        // Works from the downloaded file's path: it finds the item whose picUrl hash the path
        // contains, converts its item index to a row index and then to a child position that skips
        // dividers, and replaces the image in that row's first child.
        int index = indexOfItemFor(path);
        Bitmap bitmap = null;
        if (index != -1)
        {
            bitmap = loadBitmap(path);
            if (bitmap != null)
            {
                ViewGroup container = findChildByIndex(rowIndexOf(index), itemContainer);
                View imageView = container.getChildAt(0);
                // A small row built without an image has its text container first, so this check
                // leaves such rows unchanged instead of failing the cast.
                if (imageView != null && imageView instanceof MaskingImageView)
                {
                    MaskingImageView image = (MaskingImageView) imageView;
                    image.setImageBitmap(bitmap);
                }
            }
        }
    }

    private int rowIndexOf(int index)
    {
        int row = 0;
        for (int i = 0; i < index; i++)
        {
            String type = ((GexinItem) items.get(i)).layoutType;
            // Counts the items before index that produced a row; unknown types produced none. For
            // items "1", "x", "2" and index 2 the row index is 1.
            if ("".equals(type) || typeBigLogo.equals(type) || typeSmallLogo.equals(type))
            {
                row++;
            }
        }
        return row;
    }

    /**
     * An item matches when the decimal hashCode of its picUrl appears anywhere in the key. The
     * first match wins, and -1 means no match.
     */
    private int indexOfItemFor(String key)
    {
        int index = -1;
        for (int i = 0; i < items.size(); i++)
        {
            GexinItem item = (GexinItem) items.get(i);
            // The hashCode is rendered with String.valueOf, so a negative one includes its minus
            // sign; a match needs that exact digit run anywhere in the path.
            if (key.contains(String.valueOf(item.picUrl.hashCode())))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    private Bitmap loadBitmap(String path)
    {
        // decodeFile returns null for a missing or undecodable file; that null is still added to
        // the list and later skipped by recycleBitmaps.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (loadedBitmaps == null)
        {
            // Recreated when recycleBitmaps has already cleared it, so a result arriving after
            // onDestroy is still tracked.
            loadedBitmaps = new LinkedList();
        }
        loadedBitmaps.add(bitmap);
        return bitmap;
    }

    private Bitmap getDefaultBigLogo()
    {
        if (defaultBigLogo == null)
        {
            defaultBigLogo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gexin_default_big_logo);
        }
        return defaultBigLogo;
    }

    private Bitmap getDefaultSmallLogo()
    {
        if (defaultSmallLogo == null)
        {
            defaultSmallLogo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gexin_default_small_logo);
        }
        return defaultSmallLogo;
    }

    private void recycleBitmaps()
    {
        // Recycles only the bitmaps that loadBitmap decoded, skipping nulls from failed decodes.
        for (int i = 0; i < loadedBitmaps.size(); i++)
        {
            Bitmap bitmap = (Bitmap) loadedBitmaps.get(i);
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        loadedBitmaps = null;
    }
}
