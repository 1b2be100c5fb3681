package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.view.AdItem;

import java.util.ArrayList;

/**
 * A block listing its items, each with its picture beside its name.
 */
public class ImageUriLoaderA extends ImageLoadingBlock {


    private LinearLayout table;

    private final ArrayList imageViews = new ArrayList();

    public ImageUriLoaderA(Context context, String title, ArrayList items) {
        this(context, title, items, 1);
    }

    /** columns: items a row; one column puts each picture beside its name, more put the name under it. */
    protected ImageUriLoaderA(Context context, String title, ArrayList items, int columns) {
        super(context, title);
        if (items != null) {
            this.items = items;
        }
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < this.items.size(); i++) {
            AdItem item = (AdItem) this.items.get(i);
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                table.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(columns == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setText(item.name);
            cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setOnClickListener(openListener(item));
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            imageViews.add(image);
        }
        showImages();
    }

    @Override
    protected void createContentView() {
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        contentView = table;
    }

    @Override
    protected void showImages() {
        for (int i = 0; i < imageViews.size() && i < items.size(); i++) {
            showImage((ImageView) imageViews.get(i), (AdItem) items.get(i));
        }
    }
}
