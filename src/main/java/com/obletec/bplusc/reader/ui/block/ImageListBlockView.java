package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.view.AdItem;

import java.util.ArrayList;

/**
 * A block showing its items' pictures side by side in a row that scrolls sideways.
 */
public class ImageListBlockView extends ImageLoadingBlock {

    private LinearLayout row;

    private final ArrayList imageViews = new ArrayList();

    public ImageListBlockView(Context context, String title, ArrayList items) {
        super(context, title);
        if (items != null) {
            this.items = items;
        }
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < this.items.size(); i++) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setOnClickListener(openListener((AdItem) this.items.get(i)));
            row.addView(view, new LinearLayout.LayoutParams(size, size));
            imageViews.add(view);
        }
        showImages();
    }

    @Override
    protected void createContentView() {
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = scroll;
    }

    @Override
    protected void showImages() {
        for (int i = 0; i < imageViews.size() && i < items.size(); i++) {
            showImage((ImageView) imageViews.get(i), (AdItem) items.get(i));
        }
    }
}
