package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.animation.Animation;

/**
 * Reports the end of each bar animation to the tool bar, posted so it runs after the animation
 * callback has returned.
 */
class AnimationEndListener implements Animation.AnimationListener {
    final ReaderToolsBar bar;

    AnimationEndListener(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.onBarAnimationEnd();
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
