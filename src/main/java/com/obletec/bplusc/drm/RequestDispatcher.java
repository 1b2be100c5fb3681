/*
 * Runs ticket requests synchronously on the calling thread. dispatch sends, retries on timeout,
 * copies the final status onto the request and then notifies the listener. send builds a
 * URL-encoded form body, posts it and maps the outcome to a TicketResponse status.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.drm.request.TicketRequest;
import com.obletec.bplusc.drm.request.TicketResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends ticket requests to the DRM server and hands each answer to its listener before
 * returning: the parameters go as a form (name, value pairs) by POST, the ticket comes back as
 * the body and the server's result code in the "result-code" header. A request that times out
 * is tried again while its retryCount allows.
 */
public class RequestDispatcher {

    /**
     * Fifteen seconds, for both connecting and reading; exceeding either raises
     * SocketTimeoutException, which leads to a retry.
     */
    private static final int TIMEOUT = 15000;

    private static RequestDispatcher instance;

    private RequestDispatcher() {
    }

    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    public void dispatch(TicketRequest request) {
        TicketResponse response = send(request);
        // Only timeouts are retried; a refusal or other failure ends the loop at once. retryCount
        // is used up on the request itself, so retryCount 2 allows at most three sends.
        while (response.status == TicketResponse.STATUS_TIMEOUT && request.retryCount > 0) {
            request.retryCount--;
            response = send(request);
        }
        // The request keeps the final status, so a caller can read it after dispatch returns even
        // without a listener.
        request.status = response.status;
        if (request.listener != null) {
            request.listener.onResponse(response);
        }
    }

    private static String form(String[] params) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // params alternates names and values; a trailing name without a value is dropped, so
        // {"a","1","b"} yields a=1. A null value is sent as an empty string.
        for (int i = 0; params != null && i + 1 < params.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    private TicketResponse send(TicketRequest request) {
        TicketResponse response = new TicketResponse();
        HttpURLConnection conn = null;
        try {
            byte[] body = form(request.params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed-length mode sends a Content-Length header and streams the body; it has to be
            // set before getOutputStream.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }
            int http = conn.getResponseCode();
            response.code = http;
            // The result-code header is recorded even when the HTTP status is not 200.
            response.result = conn.getHeaderField("result-code");
            if (http != HttpURLConnection.HTTP_OK) {
                response.status = TicketResponse.STATUS_REFUSED;
                return response;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                response.data = out.toByteArray();
            } finally {
                in.close();
            }
            response.status = TicketResponse.STATUS_OK;
        } catch (SocketTimeoutException e) {
            response.status = TicketResponse.STATUS_TIMEOUT;
        } catch (Exception e) {
            e.printStackTrace();
            response.status = TicketResponse.STATUS_FAILED;
        } finally {
            // This runs on every path, including the early return for a refused request.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
