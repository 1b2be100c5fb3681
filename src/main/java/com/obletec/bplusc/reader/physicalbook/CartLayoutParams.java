package com.obletec.bplusc.reader.physicalbook;

import android.widget.LinearLayout;

/**
 * Layout of one item row in the cart list: full width, its own height.
 */
final class CartLayoutParams {
    static final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private CartLayoutParams() {
    }
}
