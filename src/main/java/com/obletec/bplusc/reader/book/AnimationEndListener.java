/*
 * When an animation ends, posts a runnable to the toolbar's message queue, so the bar's
 * onAnimationFinished runs afterwards rather than inside the animation callback. Start and repeat
 * events are ignored.
 */
package com.obletec.bplusc.reader.book;

import android.view.animation.Animation;

class AnimationEndListener
    implements android.view.animation.Animation.AnimationListener
{
    AnimationEndListener(ReaderToolsBar bar)
    {
        this.bar = bar;
        // The runnable is built once here and reused for every animation end.
        endAction = new AnimationEndRunnable(this);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        bar.post(endAction);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    final ReaderToolsBar bar;
    private Runnable endAction;
}
