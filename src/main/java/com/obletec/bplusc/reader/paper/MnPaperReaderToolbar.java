package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * The bottom tool bar of the newspaper web pages (it holds the comment bar). toggle() slides it
 * in or out; it is gone once the slide out has ended.
 */
public class MnPaperReaderToolbar extends LinearLayout {
    private final Animation.AnimationListener hideListener = new ToolbarAnimationListener(this);
    private boolean animating;

    public MnPaperReaderToolbar(Context context) {
        super(context);
    }

    public MnPaperReaderToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        if (animating) {
            return;
        }
        Animation slide;
        if (getVisibility() == View.VISIBLE) {
            slide = new TranslateAnimation(0, 0, 0, getHeight());
            slide.setAnimationListener(hideListener);
            animating = true;
        } else {
            setVisibility(View.VISIBLE);
            slide = new TranslateAnimation(0, 0, getHeight(), 0);
        }
        slide.setDuration(200);
        startAnimation(slide);
    }

    /** The slide out has ended. */
    void completeHide() {
        animating = false;
        setVisibility(View.GONE);
    }

    public void updateUIResource() {
        setBackgroundColor(ThemeResources.getColor(R.color.booklist_bg_color));
    }
}
