/*
 * Runs a JDK HttpServer on a free loopback port, points the tracking library at it through a
 * system property, and reinitialises Track so it uses that address. The handler queues every
 * request body, and postedWith polls that queue for a given event id. The answer field sets the
 * status the server replies with, which lets a test make it refuse posts. The property has to be
 * set before Track.init, and teardown releases Track before the property is cleared and the server
 * stops.
 */
package com.belratix.mandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belratix.mandroid.send.DataSendManager;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The reading client's events reach the tracking server (a local one on 127.0.0.1 here). */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    private HttpServer server;
    /**
     * Filled on the server's handler thread and drained by postedWith on the test thread, in
     * arrival order.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    /**
     * Volatile because the test thread writes it while the server's handler thread reads it for
     * each reply.
     */
    private volatile int answer = 200;
    private Application app;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and the real port is read back from
        // getAddress for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track/collect", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(CannedServer.readAll(exchange.getRequestBody()));
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(answer, -1);
                exchange.close();
            }
        });
        server.start();
        // The handler's context /track/collect lies under this root, so posts built from it reach
        // the handler.
        System.setProperty("mandroid.BEH_SEND_TARGET_ROOT", "http://127.0.0.1:" + server.getAddress().getPort() + "/track/");
        app = RuntimeEnvironment.getApplication();
        // Releasing first drops any Track state left by an earlier test before init reads the new
        // property.
        Track.release();
        Track.init(app);
    }

    @After
    public void stopServer() {
        Track.release();
        System.clearProperty("mandroid.BEH_SEND_TARGET_ROOT");
        server.stop(0);
    }

    /** Waits, at most ten seconds, for a post holding the text. */
    private boolean postedWith(String text) throws InterruptedException {
        // The deadline is fixed once, and each poll waits only for the time left, so the total
        // wait stays ten seconds. For example, a non-matching body arriving after 3 s is
        // discarded, and the next poll waits about 7000 ms. Discarded bodies are gone for later
        // calls too.
        long end = System.currentTimeMillis() + 10000;
        for (long left = 10000; left > 0; left = end - System.currentTimeMillis()) {
            String body = received.poll(left, TimeUnit.MILLISECONDS);
            if (body != null && body.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventIsPostedToTheTrackingServer() throws Exception {
        Track.sendCustomEvent(app, "set_help", "help", "", "", "", "", "", "");

        assertTrue(postedWith("eid=set_help"));
    }

    /** An event the server refused waits, and goes again when the client flushes. */
    @Test
    public void refusedEventIsSentAgainOnFlush() throws Exception {
        // the start event goes first, so that only the refused event waits below
        assertTrue(postedWith("eid=ACT_START"));
        // From here the server answers 500, so set_about is received but refused.
        answer = 500;
        Track.sendCustomEvent(app, "set_about", "", "", "", "", "", "", "");
        assertTrue(postedWith("eid=set_about"));
        DataSendManager sender = DataSendManager.getInstance(app);
        // Waits up to 100 x 100 ms for the refused event to show up as pending.
        for (int i = 0; i < 100 && sender.pendingCount() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(sender.pendingCount() > 0);

        answer = 200;
        sender.flush();

        // The second arrival of set_about is the resend caused by flush; the count must then drain
        // to zero.
        assertTrue(postedWith("eid=set_about"));
        for (int i = 0; i < 100 && sender.pendingCount() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, sender.pendingCount());
    }
}
