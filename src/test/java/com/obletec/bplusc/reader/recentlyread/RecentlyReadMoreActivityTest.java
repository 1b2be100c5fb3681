package com.obletec.bplusc.reader.recentlyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetix.store.StoreServer;
import com.obletec.bplusc.bookshelf.ShelfBookmarkManager;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.obletec.bplusc.layout.SignInTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The recently-read screen asks the server for the user's latest bookmarks and lists the books read. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyReadMoreActivityTest {

    /**
     * Builds one ContentInfo with a single bookmark; the id also forms the bookmark id ("m" + id),
     * while position 12 and chapter ch4 are the same for every book.
     */
    private static String content(String id, String name, String chapter, String bookmarkType) {
        return "<ContentInfo><contentID>" + id + "</contentID><contentName>" + name + "</contentName>"
                + "<contentType>1</contentType><smallLogo>s.png</smallLogo><bigLogo>b.png</bigLogo>"
                + "<BookmarkList><Bookmark><bookmarkID>m" + id + "</bookmarkID><position>12</position>"
                + "<chapterID>ch4</chapterID><chapterName>" + chapter + "</chapterName>"
                + "<bookmarkType>" + bookmarkType + "</bookmarkType></Bookmark></BookmarkList></ContentInfo>";
    }

    /**
     * Two books: c7, with type "3", is expected in the list, and c8, with type "1", is expected to
     * be left out, so the list has one row.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetNewBookmarkRsp>"
            + "<GetUserBookmarkRsp><ContentInfoList>"
            + content("c7", "Moon Tales", "Chapter 4", "3")
            // a bookmark the user set by hand is not a place last read
            + content("c8", "Star Atlas", "Chapter 1", "1")
            + "</ContentInfoList></GetUserBookmarkRsp></GetNewBookmarkRsp></Response>";

    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every path gets code "0" and REPLY, so the screen's request needs no routing.
                CannedServer.reply(exchange, "0", REPLY);
            }
        });
    }

    @After
    public void tearDown() {
        CannedServer.stop(server);
    }

    @Test
    public void listsTheBooksLastRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system binds the presenters to the main service
        MainServiceBinding.bind(app);

        ListView list = openList();
        assertEquals(1, list.getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // A row's text is the book name, a newline, then the bookmark's chapter name.
        assertEquals("Moon Tales\nChapter 4", row.getText().toString());
    }

    /**
     * Against the store stand-in: an online book put on the shelf after signing in is listed at its chapter,
     * also once a bookmark was pulled in another chapter later.
     */
    @Test
    public void listsTheOnlineBookBookmarkedAfterSignIn() throws Exception {
        // Serves replies from the stubs/server/data directory; the bplusc.server property then
        // points the client at it.
        StoreServer store = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", store.address());
        try {
            Application app = RuntimeEnvironment.getApplication();
            MainServiceBinding.bind(app);
            SignInTest.signIn("reader08", "secret8");
            // as a reader does when the book goes on the shelf; the toast tells it is kept (the sign-in's own came before)
            final int toasts = ShadowToast.shownToastCount();
            new ShelfBookmarkManager(app).addBookmark(app, null, "1002", 0, "g2", true);
            // Up to 100 rounds of idling and a 50 ms sleep; the assert after it fails if no new
            // toast came.
            for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(ShadowToast.shownToastCount() > toasts);
            // as the reader's downward pull asks, with no mark type
            final Message[] pulled = new Message[1];
            Bundle mark = new Bundle();
            mark.putString("contentID", "1002");
            mark.putString("chapterID", "g1");
            mark.putInt("position", 40);
            new AddUserBookmarkPresenter(app, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    pulled[0] = Message.obtain(msg);
                }
            }).sendRequest(mark);
            for (int i = 0; i < 100 && pulled[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The test reads an arg1 of 0 as the pull having been accepted; if no message came,
            // pulled[0] is null and this line throws.
            assertEquals(0, pulled[0].arg1);

            ListView list = openList();
            assertEquals(1, list.getCount());
            assertEquals("Garden Notes\nSummer", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        } finally {
            store.stop();
        }
    }

    /** Opens the recently-read page and waits for its list to fill. */
    private static ListView openList() throws InterruptedException {
        RecentlyReadMoreActivity activity = Robolectric.buildActivity(RecentlyReadMoreActivity.class).setup().get();
        ListView list = null;
        // The list is looked up again on each pass, since it may be added to the window only after
        // the reply arrives; after 100 passes the last result, possibly null or empty, is returned
        // and the caller's assert fails.
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            list = findList(activity.getWindow().getDecorView());
        }
        return list;
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if the tree has
     * none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
