package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout created for the local book reader. It can force a software layer on a child,
 * which the page flip drawing needs.
 */
class ReaderGestureDetector extends RelativeLayout {
    final LocalBookReader reader;

    ReaderGestureDetector(LocalBookReader reader, Context context) {
        super(context);
        this.reader = reader;
    }

    /**
     * Only a software layer is applied; any other type leaves the child unchanged.
     */
    final void apply(View child, int layerType) {
        if (layerType == View.LAYER_TYPE_SOFTWARE) {
            child.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
