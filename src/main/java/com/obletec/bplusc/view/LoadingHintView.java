package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The content of the loading dialog: the spinning wheel and the message under it
 * (layout loading_data_hint).
 */
public class LoadingHintView extends LinearLayout {

    public LoadingHintView(Context context) {
        super(context);
    }

    public LoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
