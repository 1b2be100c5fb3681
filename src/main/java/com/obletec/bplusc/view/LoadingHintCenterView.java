package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;

/**
 * The spinning wheel in the middle of the loading dialog; it spins only between
 * {@link #startAnimation()} and {@link #stopAnimation()}.
 */
public class LoadingHintCenterView extends ProgressBar implements MainScreenCallback {

    public LoadingHintCenterView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingHintCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
    }

    public void stopAnimation() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void updateUIResource() {
        invalidate();
    }
}
