package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import com.obletec.bplusc.view.AdItem;
import com.obletec.bplusc.view.BaseView;
import com.obletec.bplusc.web.CommonWebPage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A store block whose items show pictures. The pictures arrive later (the page's handler is told
 * with their url and file), so they are kept by url for all such blocks, and a block shows each
 * one as soon as it has arrived. A tap on an item opens its page.
 */
public abstract class ImageLoadingBlock extends BaseView {

    private static final HashMap<String, Uri> images = new HashMap<String, Uri>();

    protected ArrayList items = new ArrayList();

    protected ImageLoadingBlock(Context context, String title) {
        super(context, title, false);
    }

    /** The picture for url has been saved at path. */
    public static void updateImage(String url, Uri path) {
        if (url != null && path != null) {
            synchronized (images) {
                images.put(url, path);
            }
        }
    }

    /** The saved picture of the url, or null while it has not arrived. */
    public static Uri imageOf(String url) {
        if (url == null) {
            return null;
        }
        synchronized (images) {
            return images.get(url);
        }
    }

    /** Shows the item's picture in the view if it has arrived. */
    protected static void showImage(ImageView view, AdItem item) {
        Uri uri = item != null ? imageOf(item.imageUrl) : null;
        if (uri != null) {
            view.setImageURI(uri);
        }
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Opens the item: its page address in the app's web page, or else its printed book's page by
     * content id.
     */
    protected void openItem(AdItem item) {
        String url = item.linkUrl != null ? item.linkUrl : item.url != null ? item.url : item.detailUrl;
        Intent intent;
        if (url != null && url.length() > 0) {
            intent = new Intent(context, CommonWebPage.class);
            intent.putExtra("URL", url);
        } else if (item.contentId != null && item.contentId.length() > 0) {
            intent = new Intent(context, PhysicalBookAbstract.class);
            intent.putExtra("CONTENT_ID_TAG", item.contentId);
        } else {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public void notifyImageLoaded() {
        super.notifyImageLoaded();
        showImages();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        showImages();
    }

    /** Shows the pictures that have arrived. */
    protected abstract void showImages();

    protected View.OnClickListener openListener(final AdItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(item);
            }
        };
    }
}
