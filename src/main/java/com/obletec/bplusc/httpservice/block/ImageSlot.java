/*
 * Pairs a page's image view with its load state, which ImageLoadTask moves from NONE to OK and
 * RefreshHandler counts.
 */
package com.obletec.bplusc.httpservice.block;

import android.widget.ImageView;

class ImageSlot{
    public ImageView imageView;

    public int loadState;

    public static final int LOAD_STATE_NONE = 0;

    public static final int LOAD_STATE_OK = 1;

    final AdvertisingBlock owner;

     ImageSlot(AdvertisingBlock owner) {
        this.owner = owner;
    }
}
