package com.obletec.bplusc.reader.widget;

/**
 * Told when the opening animation of a {@link BookFlipAnimationLayout} has ended.
 */
public interface FlipAnimationListener {

    void onFlipAnimationEnd();
}
