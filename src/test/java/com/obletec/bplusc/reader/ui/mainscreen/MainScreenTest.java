package com.obletec.bplusc.reader.ui.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.web.MainWebPage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshProcess() {
        DatabaseHelper.close();
        if (LoginModel.getInstance() != null) {
            LoginModel.reset();
        }
    }

    /**
     * The shelf's store button signs the user in (a local server on 127.0.0.1 accepts, with a
     * network's delay, and answers the user's data), closes the login progress and opens the store's main screen; the
     * recommendations are then asked for.
     */
    @Test
    public void storeButtonSignsInAndOpensTheStore() throws Exception {
        final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                asked.add(exchange.getRequestURI().getPath() + (body.hasNext() ? body.next() : ""));
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                CannedServer.reply(exchange, "0", exchange.getRequestURI().getPath().endsWith("/authenticate4")
                        ? "<Response><Authenticate4Rsp><userID>u1</userID></Authenticate4Rsp></Response>" : null);
            }
        });
        try {
            // the system binds the presenters to the main service
            Application app = RuntimeEnvironment.getApplication();
            MainServiceBinding.register(app);
            Activity shelf = LocalMainActivityTest.startShelf();

            tapStoreButton(app, shelf);
            String recommend = null;
            boolean ticket = false;
            for (long end = System.currentTimeMillis() + 5000; recommend == null && System.currentTimeMillis() < end;) {
                String request = asked.poll(100, TimeUnit.MILLISECONDS);
                ShadowLooper.idleMainLooper();
                if (request != null && request.startsWith("/portalapi/getRecommendMsgList")) {
                    recommend = request;
                }
                // the content-key ticket is asked for at the server's own address
                ticket |= request != null && request.startsWith("/drmc/ticket");
            }
            assertTrue(recommend.contains("<recommendType>1</recommendType>"));
            assertTrue(ticket);
        } finally {
            CannedServer.stop(server);
        }
    }

    /**
     * Starts the store's server on 127.0.0.1 answering with the replies; the sign-in brings the
     * books, magazine and printed-books channels.
     */
    public static HttpServer serve(final Map<String, String> replies) throws IOException {
        return serve(replies, new HashMap<String, String>());
    }

    /** As serve(replies), the operations named in codes answering with their own result code. */
    static HttpServer serve(final Map<String, String> replies, final Map<String, String> codes) throws IOException {
        DatabaseHelper.close();
        replies.put("authenticate4", "<Response><Authenticate4Rsp><userType>0</userType><ChannelList>"
                + "<Channel><channelID>1</channelID><channelIndex>0</channelIndex></Channel>"
                + "<Channel><channelID>3</channelID><channelIndex>1</channelIndex></Channel>"
                + "<Channel><channelID>47</channelID><channelIndex>2</channelIndex></Channel>"
                + "</ChannelList></Authenticate4Rsp></Response>");
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String op = path.substring(path.lastIndexOf('/') + 1);
                CannedServer.reply(exchange, codes.containsKey(op) ? codes.get(op) : "0", replies.get(op));
            }
        });
        return server;
    }

    /** The shelf's store button signs the user in and opens the store's main screen. */
    public static MainScreen openStore() throws Exception {
        // the system binds the presenters to the main service
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.register(app);
        Activity shelf = LocalMainActivityTest.startShelf();
        // a user who signed in with name and password before
        ReaderPreferences.setEptAccountNumber("reader01");
        ReaderPreferences.setEptPassword("secret");
        ReaderPreferences.setAutoLogin(true);
        ReaderPreferences.commit();

        return tapStoreButton(app, shelf);
    }

    /** Taps the shelf's store button: the store's main screen opens and stays. */
    private static MainScreen tapStoreButton(Application app, Activity shelf) throws Exception {
        shelf.findViewById(R.id.title_online_book_store_btn).performClick();
        Intent store = null;
        for (long end = System.currentTimeMillis() + 10000; store == null && System.currentTimeMillis() < end;
                Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            store = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(store);
        assertEquals(MainScreen.class.getName(), store.getComponent().getClassName());

        MainScreen screen = Robolectric.buildActivity(MainScreen.class, store).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        return screen;
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The address the store's web page last loaded. */
    private static String shownAddress(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        String url = null;
        for (int i = 0; url == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            url = shownAddress(((ViewGroup) view).getChildAt(i));
        }
        return url;
    }

    /** Taps the view showing the text and lets the screen and the server answer. */
    public static void tap(View root, String text) throws Exception {
        find(root, text).performClick();
        await();
    }

    /** Lets the screen and the server answer. */
    public static void await() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Signed in, the store lists the channels the sign-in brought and shows the books channel's
     * home page; a channel and a bottom tab tapped each show their own page.
     */
    @Test
    public void storeShowsTheHomePageAndEachChannelAndTabItsPage() throws Exception {
        HttpServer server = serve(new HashMap<String, String>());
        try {
            MainScreen screen = openStore();
            assertNotNull(find(screen.channelNavigationView, "Magazines"));
            assertNull(find(screen.channelNavigationView, "Comics"));
            assertTrue(shownAddress(screen.webPage).startsWith(MainWebPage.BOOK_RECOMMEND_BOUTIQUE_URL));

            tap(screen.channelNavigationView, "Magazines");
            assertTrue(shownAddress(screen.webPage).startsWith(MainWebPage.MAGZINE_FOCUS_URL));
            tap(screen.bottomNavigationView, "Ranking");
            assertTrue(shownAddress(screen.webPage).startsWith(MainWebPage.MAGZINE_RANK_URL));
        } finally {
            CannedServer.stop(server);
        }
    }

    /**
     * The printed-books menu's update check answered with a code of its own (the server is busy)
     * closes the loading and says so.
     */
    @Test
    public void updateCheckAnsweredWithOtherCodeClosesTheLoadingAndSaysSo() throws Exception {
        final Map<String, String> replies = new HashMap<String, String>();
        replies.put("getCatalogInfo", "<Response><GetCatalogInfoRsp><BlockList><Block><blockId>b1</blockId>"
                + "<blockType>list</blockType><blockTitle>New printed books</blockTitle><ItemList>"
                + "<Item><name>Moon River</name><contentId>p1</contentId></Item></ItemList></Block>"
                + "</BlockList></GetCatalogInfoRsp></Response>");
        HttpServer server = serve(replies, Collections.singletonMap("checkUpdate", "9000"));
        try {
            MainScreen screen = openStore();
            tap(screen.channelNavigationView, "Printed books");
            BookMainPage page = (BookMainPage) screen.currentView;

            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            page.menuView.findViewWithTag(85).performClick();
            LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            await();
            assertFalse(loading.isShowing());
            assertEquals(ErrorMessages.getMessage("9000"), ShadowToast.getTextOfLatestToast());
        } finally {
            CannedServer.stop(server);
        }
    }

    /** A drag on the side panel that the system cancels past half way settles with the channel list open. */
    @Test
    public void cancelledDragSettlesThePanelOnTheNearerSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlipScrollLayout layout = new FlipScrollLayout(activity, 300);
        layout.addView(new View(activity));
        View content = new View(activity);
        layout.addView(content);

        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 210, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 210, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        layout.computeScroll(); // as the next frame's drawing does
        assertEquals(-300, content.getScrollX());
    }
}
