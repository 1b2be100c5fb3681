/*
 * Exercises the chapter list screen for an online book against a local canned server. A normal
 * load lists the volume and its chapters, and reopening the list while the old one is torn down
 * still loads. A failing result code closes the list with a toast that names the code. The server
 * handler closes the request body, optionally blocks on the hold latch, then replies with
 * resultCode and the fixed chapter-list XML. openController binds the main service and the storage
 * context before building the activity with the book's extras. Each test polls the main looper
 * until the expected text or state appears.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.logging.StorageUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The chapter list of an online book, against a tiny local server (bplusc.server). */
@RunWith(RobolectricTestRunner.class)
public class BookChapterListTest {

    /**
     * One volume holding two chapters; the tests wait for the second chapter's name as the sign
     * that the list has been filled.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetChapterListRsp>"
            + "<totalRecordCount>2</totalRecordCount><Volume><volumeID>v1</volumeID><volumeName>Book One</volumeName>"
            + "<Chapter><chapterID>ch1</chapterID><chapterName>The Shore</chapterName></Chapter>"
            + "<Chapter><chapterID>ch2</chapterID><chapterName>The Harbour</chapterName></Chapter>"
            + "</Volume></GetChapterListRsp></Response>";

    private HttpServer server;
    /**
     * Volatile because the server threads read it; it defaults to "0", and
     * failedFirstPageClosesList sets another code before opening.
     */
    private volatile String resultCode = "0";
    /** While set, the server holds its replies until it is counted down. */
    private volatile CountDownLatch hold;

    @Before
    public void setUp() throws IOException {
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().close();
                try {
                    if (hold != null) {
                        // Bounded to ten seconds, so a request held without a count-down is still
                        // answered in the end rather than blocking the server thread forever.
                        hold.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // Interruption is rethrown as IOException because that is the only checked
                    // exception handle may throw.
                    throw new IOException(e);
                }
                CannedServer.reply(exchange, resultCode, REPLY);
            }
        });
    }

    @After
    public void tearDown() {
        CannedServer.stop(server);
    }

    private BookChapterList open() throws Exception {
        return openController().get();
    }

    private ActivityController<BookChapterList> openController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service binding and the storage context are set up before the activity is built, as
        // the program's start would do.
        MainServiceBinding.bind(app);
        StorageUtils.setContext(app);

        // as the book page's "chapters" link opens it
        Intent intent = new Intent(app, BookChapterList.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra("BOOK_NAME_TAG", "Sea Stories");
        return Robolectric.buildActivity(BookChapterList.class, intent).setup();
    }

    /** The chapters of the book's volume are listed, one row each, under the volume's name. */
    @Test
    public void listsChaptersOfVolume() throws Exception {
        BookChapterList list = open();
        View root = list.getWindow().getDecorView();
        // Up to 60 rounds of 50 ms, about three seconds, idling the main looper so that the reply
        // posted back from the request is handled.
        for (int i = 0; i < 60 && !shows(root, "The Harbour"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shows(root, "The Shore"));
        assertTrue(shows(root, "The Harbour"));
        assertTrue(shows(root, "Book One"));
    }

    /**
     * Opening the list again closes the older one; the older one's late onDestroy must not take
     * the new list's pending request, or its chapters never show.
     */
    @Test
    public void reopenedListStillLoads() throws Exception {
        ActivityController<BookChapterList> first = openController();
        for (int i = 0; i < 60 && !shows(first.get().getWindow().getDecorView(), "The Harbour"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The latch is set only after the first list has loaded, so only the second list's request
        // is held at the server.
        hold = new CountDownLatch(1);
        BookChapterList second = open();
        assertTrue(first.get().isFinishing());
        // The old list is destroyed only now, while the new list's request is still held, so its
        // onDestroy runs with that request pending. Counting down afterwards releases the reply
        // meant for the second list.
        first.pause().stop().destroy();
        hold.countDown();
        View root = second.getWindow().getDecorView();
        for (int i = 0; i < 60 && !shows(root, "The Harbour"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shows(root, "The Harbour"));
    }

    /**
     * A depth-first search for a TextView whose whole text equals the given string; a text that
     * only contains it does not match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** When the first page of the list fails, the user is told and the list closes. */
    @Test
    public void failedFirstPageClosesList() throws Exception {
        // A non-zero result code makes the server answer the first page with a failure, and the
        // toast is expected to include that code.
        resultCode = "9000";
        BookChapterList list = open();
        // Polls until the activity finishes, stopping after about three seconds, then asserts it.
        for (int i = 0; i < 60 && !list.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(list.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("9000"));
    }
}
