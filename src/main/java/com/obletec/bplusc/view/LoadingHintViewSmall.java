/*
 * An indeterminate wheel whose animation is only its visibility: start shows it, stop removes it,
 * and isAnimating reads that state back.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A small spinning wheel shown beside an item that is being downloaded or installed.
 */
public class LoadingHintViewSmall extends ProgressBar {

    public LoadingHintViewSmall(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingHintViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * Reads visibility, so a wheel hidden any other way also counts as stopped.
     */
    public boolean isAnimating() {
        return getVisibility() == VISIBLE;
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
    }

    public void startAnimating() {
        startAnimation();
    }

    /**
     * GONE, unlike the dialog wheel's INVISIBLE, frees the wheel's space beside the item.
     */
    public void stopAnimation() {
        setVisibility(GONE);
    }
}
