/*
 * Holds one image view and the position it shows, tied to the image adapter that owns it.
 */
package com.obletec.bplusc.reader.ui.block;

import android.widget.ImageView;

class ImageHolder {
    public int position;
    public ImageView image;

    final ImageAdapter owner; 
    ImageHolder(ImageAdapter owner){
        this.owner = owner;
    }
}
