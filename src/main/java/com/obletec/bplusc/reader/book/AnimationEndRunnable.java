/*
 * Runnable that AnimationEndListener posts; when run it calls onAnimationFinished on the toolbar
 * held by that listener.
 */
package com.obletec.bplusc.reader.book;

class AnimationEndRunnable
    implements Runnable
{
    AnimationEndRunnable(AnimationEndListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.bar.onAnimationFinished();
    }

    final AnimationEndListener owner;
}
