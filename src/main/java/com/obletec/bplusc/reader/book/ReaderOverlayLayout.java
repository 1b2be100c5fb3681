/*
 * RelativeLayout tied to a BookReader. Its helper sets a child's layer type, but only when asked
 * for layer type 1; any other value leaves the child unchanged.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

class ReaderOverlayLayout extends RelativeLayout {

    final BookReader reader;

    ReaderOverlayLayout(BookReader reader, Context context) {
        super(context);
        this.reader = reader;
    }

    final void applyLayerType(View child, int layerType) {
        // Only a software layer (type 1) is applied to the child.
        if (layerType == 1) {
            child.setLayerType(1, null);
        }
    }
}
