package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;

/**
 * Told by the {@link PageFlipController} about each page turn. Directions: 1 turns to the next
 * page, 2 to the previous one, 0 redraws the current page.
 * <p>
 * Readers implement the callbacks they need; the others do nothing. A turn runs as: the new page
 * is asked for with onFlipPageRequested (or getFlipBitmap; onFlipReachEdge when turning without
 * animation), the animation runs, and at its end onFlipEnd, onFlipStart and dropFlip (if the turn
 * was taken back), commitFlip and onFlipAnimationDone follow.
 */
public interface PageFlipListener {

    /** The user let go before the page was turned: the turn is to be taken back, as dropFlip. */
    default void onFlipStart() {
    }

    /** The turn's animation ended and stands (newState 0). */
    default void onFlipEnd(int newState) {
    }

    /** Everything of the turn is done; the page is at rest. */
    default void onFlipAnimationDone() {
    }

    /**
     * Moves the reader to the page in that direction and returns its picture for the animation,
     * or null when there is none.
     */
    default Bitmap onFlipPageRequested(int direction) {
        return null;
    }

    /** Turns the page without animation (a plain slide of the screen). */
    default void onFlipReachEdge(int direction) {
    }

    /**
     * Moves the reader to the page in that direction and returns its picture, or null.
     */
    default Bitmap getFlipBitmap(int direction) {
        return null;
    }

    /** The turn is over and its page stays. */
    default void commitFlip() {
    }

    /** The user let go before the page was turned: the turn is taken back. */
    default void dropFlip() {
    }
}
