package com.obletec.bplusc.httpservice.config;

import com.obletec.bplusc.logging.ErrorMessages;

/**
 * Values the requests carry.
 */
public final class HttpConfig {

    /** The client version the server is told. */
    public static final String CLIENT_VERSION = ErrorMessages.getClientVersion();

    private HttpConfig() {
    }
}
