package com.obletec.bplusc.httpservice.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

/** For tests: a canned local server on 127.0.0.1 that the app reaches through bplusc.server. */
public final class CannedServer {

    private CannedServer() {
    }

    /** Starts a server handing every request to the handler, and points bplusc.server at it. */
    public static HttpServer start(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        System.setProperty("bplusc.server", "127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Stops the server and clears bplusc.server. */
    public static void stop(HttpServer server) {
        server.stop(0);
        System.clearProperty("bplusc.server");
    }

    /** Answers as the store does: the result code in its header, the XML (if any) gzipped as the body. */
    public static void reply(HttpExchange exchange, String resultCode, String xml) throws IOException {
        exchange.getResponseHeaders().add("result-code", resultCode);
        if (xml == null) {
            exchange.sendResponseHeaders(200, -1);
        } else {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(zipped);
            gz.write(xml.getBytes("UTF-8"));
            gz.close();
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
        }
        exchange.close();
    }

    /** Answers with the whole file, as a download server does (206, its range and name). */
    public static void file(HttpExchange exchange, String name, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (bytes.length - 1) + "/" + bytes.length);
        exchange.getResponseHeaders().add("Content-disposition", "attachment; filename=" + name);
        exchange.sendResponseHeaders(206, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The whole of a request's body. */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
