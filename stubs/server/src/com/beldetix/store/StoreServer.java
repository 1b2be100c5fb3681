package com.beldetix.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the app's store server (which can't be had): a small working replacement that speaks the
 * protocol as the app's code sends and reads it. {@code POST /portalapi/<op>} with a
 * {@code <Request><OpReq>} XML body is answered with a {@code result-code} header, a Content-Length and a gzip
 * XML body {@code <Response><OpRsp>}; files are served by GET with Range; the DRM ticket service always
 * refuses; tracking is taken. Every answer is computed from the data folder and the request.
 * Run: {@code java -cp <classes> com.beldetix.store.StoreServer <port> <data folder>} (binds 127.0.0.1).
 */
public class StoreServer implements HttpHandler {

    private final HttpServer http;
    final Catalogue catalogue;
    final Accounts accounts = new Accounts();
    /** The files served so far, by address (see Files.file). */
    final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
    private final Object[] ops;

    private StoreServer(int port, File data) throws IOException {
        catalogue = new Catalogue(data);
        ops = new Object[] {new SignInOps(this), new BookOps(this), new UserOps(this), new BillingOps()};
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1 and the port (0: any free one) over the data folder. */
    public static StoreServer start(int port, File data) throws IOException {
        StoreServer server = new StoreServer(port, data);
        server.http.start();
        return server;
    }

    /** The address to give the app as bplusc.server, e.g. "127.0.0.1:8080". */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("store stand-in listening on " + server.address());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // as sent: the app's DRM address starts "//", which a parsed URI would take for a host
            String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/portalapi/")) {
                portal(new Call(exchange, path.substring("/portalapi/".length()), body, accounts.session()));
            } else if (path.equals("/drmc/ticket")) {
                System.out.println("POST /drmc/ticket -> refused");
                // the content-licence service: its stand-in always refuses
                exchange.getResponseHeaders().add("result-code", "1");
                exchange.sendResponseHeaders(200, -1);
            } else if (path.startsWith("/track/")) {
                exchange.sendResponseHeaders(204, -1);
            } else if (path.startsWith("/image/") || path.startsWith("/files/")) {
                Files.serve(this, exchange, path);
                System.out.println("GET " + path + " -> " + exchange.getResponseCode());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Finds the op among the handlers by its name; an op that no screen calls gets 404. */
    private void portal(Call call) throws IOException {
        for (Object handler : ops) {
            Method method;
            try {
                method = handler.getClass().getMethod(call.op, Call.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(handler, call);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof IOException) {
                    throw (IOException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            }
            if (!call.answered) {
                call.reply("0", "");
            }
            System.out.println("POST /portalapi/" + call.op + " -> " + call.exchange.getResponseHeaders().getFirst("result-code"));
            return;
        }
        System.out.println("POST /portalapi/" + call.op + " -> 404 (no screen calls it)");
        call.exchange.sendResponseHeaders(404, -1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write(data);
        gz.close();
        return zipped.toByteArray();
    }

    static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
