package com.obletec.bplusc.httpservice.download.connection;

/**
 * Content types of request bodies.
 */
public final class ContentTypes {

    public static final String APPLICATION_XML = "application/xml";

    private ContentTypes() {
    }
}
