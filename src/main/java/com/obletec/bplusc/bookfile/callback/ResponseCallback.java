package com.obletec.bplusc.bookfile.callback;

/**
 * Receives what a book-file reader or a background request produces. Each listener takes the
 * calls its source makes and leaves the others as they are.
 */
public interface ResponseCallback {

    /** A reader's status: an error code, the reply's code and its text. */
    default void onStatus(int errorCode, int responseCode, String response) {
    }

    /** A result of the request numbered seqNum. */
    default void onResult(Object result, int seqNum) {
    }

    /** An article read out of the file for the request type given. */
    default void onArticleLoaded(Object data, int result) {
    }

    /** The outcome of reading a MEB book file's chapter. */
    default void onMebResult(int errorCode, int event, String chapterId) {
    }

    /** Data a MEB book file produced for the given key. */
    default void onMebDataEvent(Object event, int keyFlag) {
    }

    default void OnRequestFinish(Object result, int type) {
    }

    default void OnRequestFail(int requestType, int errorType, String errorDesc) {
    }

    /** A failed request may be retried: its id, the page it was for and the status. */
    default void onChapterRetry(int requestId, int page, String status) {
    }

    /** The result of a block request. */
    default void onBlockResult(Object message, int requestID) {
    }
}
