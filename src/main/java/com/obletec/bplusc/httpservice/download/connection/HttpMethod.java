package com.obletec.bplusc.httpservice.download.connection;

/**
 * The HTTP method of a request: GET for downloads, POST for the XML requests to the server.
 */
public enum HttpMethod {
    HTTP_GET("GET"),
    POST("POST");

    private final String name;

    HttpMethod(String name) {
        this.name = name;
    }

    /** The method's name on the wire. */
    public String getName() {
        return name;
    }
}
