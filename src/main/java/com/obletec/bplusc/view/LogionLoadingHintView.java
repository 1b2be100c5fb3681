package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;

/**
 * The loading hint laid over a web page or list until its content has arrived
 * (layout logion_loading_data_hint).
 */
public class LogionLoadingHintView extends LinearLayout implements MainScreenCallback {

    public LogionLoadingHintView(Context context) {
        super(context);
    }

    public LogionLoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops the spinning wheels inside and hides the hint. */
    public void stopLoading() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ProgressBar) {
                child.setVisibility(GONE);
            }
        }
        setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void updateUIResource() {
        invalidate();
    }
}
