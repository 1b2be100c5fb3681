package com.obletec.bplusc.httpservice.config;

/**
 * Switches of the HTTP service: debug output and logging, on when the system property
 * "bplusc.debug" is "true".
 */
public final class HttpServiceConfig {

    public static final boolean debug = Boolean.getBoolean("bplusc.debug");

    public static final Boolean logEnabled = Boolean.valueOf(debug);

    private HttpServiceConfig() {
    }
}
