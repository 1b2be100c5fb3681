package com.obletec.bplusc.reader.ui.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshProcess() {
        DatabaseHelper.close();
    }

    /**
     * The shelf's store button signs the user in (a local server on 127.0.0.1 accepts, with a
     * network's delay, and answers the user's data), closes the login progress and opens the store's main screen; the
     * recommendations are then asked for.
     */
    @Test
    public void storeButtonSignsInAndOpensTheStore() throws Exception {
        final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                asked.add(exchange.getRequestURI().getPath() + (body.hasNext() ? body.next() : ""));
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.getResponseHeaders().add("result-code", "0");
                if (exchange.getRequestURI().getPath().endsWith("/authenticate4")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(zipped);
                    gz.write("<Response><Authenticate4Rsp><userID>u1</userID></Authenticate4Rsp></Response>".getBytes("UTF-8"));
                    gz.close();
                    exchange.sendResponseHeaders(200, zipped.size());
                    exchange.getResponseBody().write(zipped.toByteArray());
                } else {
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
            }
        });
        server.start();
        System.setProperty("bplusc.server", "127.0.0.1:" + server.getAddress().getPort());
        try {
            // the system binds the presenters to the main service
            Application app = RuntimeEnvironment.getApplication();
            MainServiceBinding.register(app);
            Activity shelf = LocalMainActivityTest.startShelf();

            shelf.findViewById(R.id.title_online_book_store_btn).performClick();
            Intent store = null;
            for (long end = System.currentTimeMillis() + 10000; store == null && System.currentTimeMillis() < end;
                    Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                store = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(store);
            assertEquals(MainScreen.class.getName(), store.getComponent().getClassName());

            Activity screen = Robolectric.buildActivity(MainScreen.class, store).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertFalse(screen.isFinishing());
            String recommend = null;
            for (long end = System.currentTimeMillis() + 5000; recommend == null && System.currentTimeMillis() < end;) {
                String request = asked.poll(100, TimeUnit.MILLISECONDS);
                ShadowLooper.idleMainLooper();
                if (request != null && request.startsWith("/portalapi/getRecommendMsgList")) {
                    recommend = request;
                }
            }
            assertTrue(recommend.contains("<recommendType>1</recommendType>"));
        } finally {
            server.stop(0);
            System.clearProperty("bplusc.server");
        }
    }
}
