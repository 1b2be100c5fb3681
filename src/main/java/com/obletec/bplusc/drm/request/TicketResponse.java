package com.obletec.bplusc.drm.request;

/**
 * The answer to a TicketRequest. status: 0 the server answered, 2 it refused the request (code
 * holds the HTTP status), 11 it did not answer in time, anything else another failure. result
 * is the server's result code (null when it sent none), data the ticket's bytes.
 */
public final class TicketResponse {

    public static final int STATUS_OK = 0;
    public static final int STATUS_REFUSED = 2;
    public static final int STATUS_TIMEOUT = 11;
    public static final int STATUS_FAILED = 99;

    public int status;
    public int code;
    public String result;
    public byte[] data;
}
