/*
 * Checks that choosing the first entry in a cart row's context menu sends a delete for that book
 * to a local canned server, followed by a fresh cart request. The server handler records each
 * /portalapi/ request as its path and body in a shared list. The test clears that list once setup
 * traffic has settled, so only the menu's requests remain, and deleteRequest and reloadAfter then
 * find the delete and a later cart fetch by index. It polls, draining the main looper between
 * sleeps, because the requests are made asynchronously and their callbacks run on the main thread.
 */
package com.obletec.bplusc.reader.physicalbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.presenter.parser.CartContentItem;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Deleting a book from the cart through its row's menu asks the server, then reloads the cart. */
@RunWith(RobolectricTestRunner.class)
public class CartItemViewTest {

    private HttpServer server;
    /**
     * The server handler appends while the test thread scans, so a copy-on-write list lets both
     * use it without locking.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws IOException {
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/portalapi/")) {
                    // Stored as "path body" so that a prefix match finds the call and the body can
                    // be searched for the book's id.
                    requests.add(path + " " + CannedServer.readAll(exchange.getRequestBody()));
                }
                // Every request, recorded or not, gets result code "0" and no body.
                CannedServer.reply(exchange, "0", null);
            }
        });
    }

    @After
    public void tearDown() {
        CannedServer.stop(server);
    }

    @Test
    public void deleteFromRowMenuReachesServerAndReloadsCart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.bind(app);
        RecentlyReadMoreActivity activity = Robolectric.buildActivity(RecentlyReadMoreActivity.class).setup().get();
        ShoppingCartPanel panel = new ShoppingCartPanel(activity, null);
        CartContentItem book = new CartContentItem();
        book.id = "b7";
        book.name = "Tides";
        book.count = "2";
        CartItemView row = new CartItemView(activity, panel, null, book, null, 0);

        // Lets the requests started by building the activity, panel and row finish and their
        // main-thread callbacks run, then clears them so the asserts see only what the menu
        // triggers.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        requests.clear();

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row.createContextMenu(menu);
        // Item 0 is the one expected to delete; performIdentifierAction returns true only if the
        // item was handled.
        assertEquals(2, menu.size());
        assertTrue(menu.performIdentifierAction(menu.getItem(0).getItemId(), 0));
        // Up to 100 rounds of idling plus a 50 ms sleep, stopping as soon as a cart fetch follows
        // the delete.
        for (int i = 0; i < 100 && reloadAfter(deleteRequest()) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        int delete = deleteRequest();
        assertTrue(requests.toString(), delete >= 0 && requests.get(delete).contains("<contentId>b7</contentId>"));
        assertTrue(requests.toString(), reloadAfter(delete) > delete);
    }

    private int deleteRequest() {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).startsWith("/portalapi/deleteCartItem ")) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the cart's reload after the delete, -1 while there is none. */
    private int reloadAfter(int delete) {
        // With delete at -1 the loop never runs and -1 is returned; for requests [delete,
        // getBookCart], reloadAfter(0) is 1.
        for (int i = delete + 1; delete >= 0 && i < requests.size(); i++) {
            if (requests.get(i).startsWith("/portalapi/getBookCart")) {
                return i;
            }
        }
        return -1;
    }
}
