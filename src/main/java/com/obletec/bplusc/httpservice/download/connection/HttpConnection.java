package com.obletec.bplusc.httpservice.download.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One HTTP exchange at a time over HttpURLConnection: set the timeouts, headers and body, send
 * the request, then read the response's headers and body. Headers and body are used by the next
 * request only.
 */
public class HttpConnection {

    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private Map headers = new HashMap();
    private String bodyType;
    private byte[] body;
    private HttpURLConnection connection;
    private int responseCode = -1;

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public void setHeaders(Map headers) {
        this.headers = headers == null ? new HashMap() : new HashMap(headers);
    }

    public void setRequestHeaders(Map headers) {
        setHeaders(headers);
    }

    public void setBody(String contentType, String body) {
        bodyType = contentType;
        try {
            this.body = body == null ? null : body.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            this.body = body.getBytes();
        }
    }

    /**
     * Sends the request and waits for the response headers. True when the server answered
     * with a 2xx code (200, or 206 for a range).
     */
    public synchronized boolean execute(String url, HttpMethod method, boolean followRedirects) throws IOException {
        disconnect();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setInstanceFollowRedirects(followRedirects);
        conn.setRequestMethod(method == null ? "GET" : method.getName());
        for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() != null && e.getValue() != null) {
                conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        byte[] data = body;
        body = null;
        headers = new HashMap();
        if (data != null && method != HttpMethod.HTTP_GET) {
            conn.setDoOutput(true);
            if (bodyType != null) {
                conn.setRequestProperty("Content-Type", bodyType);
            }
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data);
            } finally {
                os.close();
            }
        }
        responseCode = conn.getResponseCode();
        return responseCode >= 200 && responseCode < 300;
    }

    public boolean request(String url, HttpMethod method, boolean followRedirects) throws IOException {
        return execute(url, method, followRedirects);
    }

    /** As execute, but a failure to connect gives false. */
    public boolean connect(String url, HttpMethod method, boolean followRedirects) {
        try {
            return execute(url, method, followRedirects);
        } catch (IOException e) {
            return false;
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The response body, or null before a request or when it cannot be read. */
    public InputStream getInputStream() {
        if (connection == null) {
            return null;
        }
        try {
            return responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** A response header, or null. */
    public String getHeader(String name) {
        return connection == null ? null : connection.getHeaderField(name);
    }

    public String getHeaderField(String name) {
        return getHeader(name);
    }

    public String getResponseHeader(String name) {
        return getHeader(name);
    }

    public synchronized void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        responseCode = -1;
    }
}
