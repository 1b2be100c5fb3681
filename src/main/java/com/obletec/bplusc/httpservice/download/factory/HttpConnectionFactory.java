package com.obletec.bplusc.httpservice.download.factory;

import android.content.Context;

import com.obletec.bplusc.httpservice.download.connection.HttpConnection;

/**
 * Makes the connection a request or a download goes through. Type 0 is the plain HTTP
 * connection, the only one there is.
 */
public final class HttpConnectionFactory {

    private HttpConnectionFactory() {
    }

    public static HttpConnection create(int type, Context context) {
        return new HttpConnection();
    }

    public static HttpConnection getConnection(int type, Context context) {
        return create(type, context);
    }
}
