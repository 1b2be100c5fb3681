/*
 * Checks that RankOtherPage recovers from an expired session: the canned server refuses the first
 * catalog request with "7071". The page is then expected to sign in again, ask once more, and show
 * its blocks. A counter shared between the handler thread and the test records how many catalog
 * requests arrived. The test polls for up to 10 s, draining the main looper, until the second ask
 * and the page's content have both appeared.
 */
package com.obletec.bplusc.reader.ui.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** A catalog page opened from a store block, against a canned local server (bplusc.server). */
@RunWith(RobolectricTestRunner.class)
public class RankOtherPageTest {

    /**
     * One catalog block with one item, enough for the page to add at least one child to its
     * content layout.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetCatalogInfoRsp><BlockList>"
            + "<Block><blockId>b2</blockId><blockType>catalog</blockType><blockTitle>Newsletters</blockTitle>"
            + "<catalogId>77</catalogId><ItemList>"
            + "<Item><name>Morning Post</name><contentId>n1</contentId><catalogId>771</catalogId></Item>"
            + "</ItemList></Block></BlockList></GetCatalogInfoRsp></Response>";

    /** A session that ran out is renewed by signing in again, and the page then asks again and shows its blocks. */
    @Test
    public void expiredSessionSignsInAgainAndLoadsThePage() throws Exception {
        // Atomic because the server's handler increments it while the test thread reads it.
        final AtomicInteger catalogAsks = new AtomicInteger();
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is closed unread; only the path decides the reply.
                exchange.getRequestBody().close();
                // Trace: ask 1 gets "7071", the sign-in gets "0" with <Response/>, and ask 2 gets
                // "0" with REPLY.
                boolean catalog = exchange.getRequestURI().getPath().endsWith("/getCatalogInfo");
                // the first ask finds the session expired; the sign-in and every later ask succeed
                CannedServer.reply(exchange, catalog && catalogAsks.incrementAndGet() == 1 ? "7071" : "0",
                        catalog ? REPLY : "<Response/>");
            }
        });
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            RankOtherPage page = Robolectric.buildActivity(RankOtherPage.class,
                    new Intent().putExtra("catalogID", "77").putExtra("catalogName", "Ranks")).setup().get();
            // Breaks on timeout rather than failing, so the asserts below report what state was
            // reached.
            for (long end = System.currentTimeMillis() + 10000; catalogAsks.get() < 2 || page.contentLayout.getChildCount() == 0; ) {
                if (System.currentTimeMillis() > end) {
                    break;
                }
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            // Exactly two asks are expected, one refused and one after sign-in; a third would mean
            // the retry repeated.
            assertEquals(2, catalogAsks.get());
            assertTrue(page.contentLayout.getChildCount() > 0);
            // The scroll view is expected to be visible once the content has loaded.
            assertEquals(View.VISIBLE, page.scrollView.getVisibility());
        } finally {
            CannedServer.stop(server);
        }
    }
}
