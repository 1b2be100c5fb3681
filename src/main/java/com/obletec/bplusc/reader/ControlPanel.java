package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The busy spinner laid over the comic page while a page is loading; the reader shows and hides
 * it.
 */
public class ControlPanel extends FrameLayout {
    private ProgressBar progressBar;

    public ControlPanel(Context context) {
        super(context);
    }

    /**
     * Builds the spinner, centred over the page, and starts hidden.
     */
    public void init() {
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setVisibility(View.GONE);
    }
}
