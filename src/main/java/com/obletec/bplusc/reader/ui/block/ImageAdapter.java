/*
 * Shows a block's items as pictures in a CMGallery, one per row, and opens an item when it is
 * tapped. The constructor builds the adapter over the block's items and hands it to the gallery,
 * so it relies on createContentView having created the gallery while the superclass constructor
 * ran. The gallery field has no initializer, so that assignment is not reset once the superclass
 * constructor returns. showImages redraws every row when pictures are ready.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obletec.bplusc.view.AdItem;

import java.util.ArrayList;

/**
 * A block showing its items' pictures in a gallery, one at a time; the gallery's rows keep an
 * {@link ImageHolder}.
 */
public class ImageAdapter extends ImageLoadingBlock {

    private CMGallery gallery;

    private BaseAdapter adapter;

    public ImageAdapter(Context context, String title, ArrayList items) {
        super(context, title);
        // A null list keeps whatever items the superclass set up.
        if (items != null) {
            this.items = items;
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return ImageAdapter.this.items.size();
            }

            @Override
            public Object getItem(int position) {
                return ImageAdapter.this.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageHolder holder;
                // A new row gets its ImageView and holder, and the holder is stored as the view's
                // tag; a recycled row reuses both, and only its position and picture change.
                if (convertView == null) {
                    holder = new ImageHolder(ImageAdapter.this);
                    holder.image = new ImageView(ImageAdapter.this.context);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView = holder.image;
                    convertView.setTag(holder);
                } else {
                    holder = (ImageHolder) convertView.getTag();
                }
                holder.position = position;
                showImage(holder.image, (AdItem) ImageAdapter.this.items.get(position));
                return convertView;
            }
        };
        listAdapter = adapter;
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                openItem((AdItem) ImageAdapter.this.items.get(position));
            }
        });
    }

    @Override
    protected void createContentView() {
        gallery = new CMGallery(context);
        contentView = gallery;
    }

    @Override
    protected void showImages() {
        // adapter is null until the constructor body sets it, so a call made before then does
        // nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
