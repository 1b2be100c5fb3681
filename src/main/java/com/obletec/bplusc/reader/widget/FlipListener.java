package com.obletec.bplusc.reader.widget;

import com.obletec.bplusc.reader.Hyperlink;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * Hears the reading-progress bars of the readers. The readers know each event under different
 * names, so each name's default hands the event on to the next name of the same event; a listener
 * overrides the one it uses, and a bar fires the first.
 */
public interface FlipListener {

    /** The user moved the bar; readers take the new value from the second argument. */
    default void onProgressChanged(int progress, int max) {
        onSeekProgress(progress, max);
    }

    /** Same event as {@link #onProgressChanged(int, int)}. */
    default void onSeekProgress(int progress, int max) {
    }

    /** The user picked page (counted from 1) of pageCount. */
    default void onPageJump(int page, int pageCount) {
        onPageChanged(page, pageCount);
    }

    /** Same event as {@link #onPageJump(int, int)}. */
    default void onPageChanged(int position, int pageCount) {
    }

    /** One of the bar's buttons was pressed. */
    default void onProgressButtonClick(ReaderButton button) {
        onControlClicked(button);
    }

    /** Same event as {@link #onProgressButtonClick(ReaderButton)}. */
    default void onControlClicked(ReaderButton button) {
        onNavigationButton(button);
    }

    /** Same event as {@link #onProgressButtonClick(ReaderButton)}. */
    default void onNavigationButton(ReaderButton button) {
    }

    /** The reading mode was switched with the bar. */
    default void onFlipModeChanged(ReaderButton mode) {
    }

    /** A link shown on the bar was pressed. */
    default void onHyperlinkClick(Hyperlink hyperlink) {
    }
}
