package com.obletec.bplusc.reader.ui.block;

import android.content.Context;

import java.util.ArrayList;

/**
 * A block showing its items as a grid of pictures with their names under them.
 */
public class ImageUriLoaderC extends ImageUriLoaderA {

    public ImageUriLoaderC(Context context, String title, ArrayList items) {
        super(context, title, items, 3);
    }
}
