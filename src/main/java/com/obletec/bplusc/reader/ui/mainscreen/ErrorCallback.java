package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Told what became of a loading hint a screen showed: the user cancelled it, or the load failed
 * and the content should be fetched again. Each screen takes the calls it needs.
 */
public interface ErrorCallback {

    /**
     * The user cancelled the loading hint. The screens name this one event in several words, so
     * each default hands on to the next: a listener overrides the one it names.
     */
    default void onCancel() {
        onError();
    }

    /** The load ended without content; by default the content is to be fetched again later. */
    default void onError() {
        markNeedsRefresh();
    }

    /** The content must be fetched again the next time the screen is shown. */
    default void markNeedsRefresh() {
    }

    /** A request failed with the given code (an authentication error, for one). */
    default void handleError(int errorCode) {
    }
}
