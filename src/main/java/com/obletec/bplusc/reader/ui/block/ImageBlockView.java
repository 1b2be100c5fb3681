package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.widget.ImageView;

import com.obletec.bplusc.view.AdItem;

import java.util.ArrayList;

/**
 * A block showing one picture (a banner), the first of its items.
 */
public class ImageBlockView extends ImageLoadingBlock {

    private ImageView imageView;

    public ImageBlockView(Context context, String title, ArrayList items) {
        super(context, title);
        if (items != null) {
            this.items = items;
        }
        if (!this.items.isEmpty()) {
            imageView.setOnClickListener(openListener((AdItem) this.items.get(0)));
        }
        showImages();
    }

    @Override
    protected void createContentView() {
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contentView = imageView;
    }

    @Override
    protected void showImages() {
        if (imageView != null && items != null && !items.isEmpty()) {
            showImage(imageView, (AdItem) items.get(0));
        }
    }
}
