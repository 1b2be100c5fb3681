/*
 * Frame layout bound to a comic reader, with a helper that switches a view to software layer
 * rendering on request.
 */
package com.obletec.bplusc.reader.comic;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

class ComicLayerFrameLayout extends FrameLayout {
    final ComicReader reader;

    ComicLayerFrameLayout(ComicReader reader, Context context) {
        super(context);
        this.reader = reader;
    }

    /**
     * Any layer type other than software is ignored, so the view keeps its current layer type.
     */
    final void applyLayerType(View view, int layerType) {
        if (layerType == View.LAYER_TYPE_SOFTWARE) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
