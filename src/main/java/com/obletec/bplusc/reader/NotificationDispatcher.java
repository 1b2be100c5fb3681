package com.obletec.bplusc.reader;

/**
 * Download states that a chapter picked for download carries until the download service takes it.
 */
public class NotificationDispatcher {
    /** Picked, not yet handed to the download service. */
    public static final int STATUS_NONE = 0;
}
