package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldetix.store.StoreServer;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.service.DownloadContentControllerTest;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.layout.SignInTest;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.OnlineBookTest;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.SimpleWebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

/** A free book of the store server stand-in (stubs/server/data/content/1002) downloads to the shelf and opens from there. */
@RunWith(RobolectricTestRunner.class)
public class FreeBookDownloadTest {

    private StoreServer server;
    private ServiceController<DownloadContentService> download;

    @After
    public void stop() {
        if (download != null) {
            download.destroy();
        }
        server.stop();
        System.clearProperty("bplusc.server");
        DatabaseHelper.close();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The store stand-in started and the app bound to it, its downloads kept on the card. */
    private Application storeStarted() throws Exception {
        server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        Application app = DownloadContentControllerTest.storageOnTheCard();
        MainServiceBinding.bind(app);
        return app;
    }

    /** Waits, at most ten seconds, for the app to start the download service with a download; null if it doesn't. */
    private static Intent startedDownload(Application app) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.hasExtra("download")) {
                return started;
            }
        }
        return null;
    }

    /** Taps the shelf's first book and waits for the book reader it opens to lay out a page. */
    private static BookReader openFirstBook(Activity shelf) throws Exception {
        LocalMainActivityTest.tapFirstBook(shelf);
        BookReader reader = Robolectric.buildActivity(BookReader.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        OnlineBookTest.idleUntil(() -> OnlineBookTest.shownPageText(reader) != null);
        return reader;
    }

    @Test
    public void freeBookFromTheStoreDownloadsToTheShelf() throws Exception {
        Application app = storeStarted();
        LocalMainActivityTest.startShelf();

        // the store's page for the book: its script asks the client to download it
        SimpleWebPage page = Robolectric.buildActivity(SimpleWebPage.class,
                new Intent().putExtra("URL", "http://wap.bookstore.example/rbc/l/v.jsp?vt=3&bid=1002")).setup().get();
        Object bridge = shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        Method call = bridge.getClass().getMethod("callBackClient", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "download", "{\"contentID\":\"1002\",\"contentName\":\"Garden Notes\",\"authorName\":\"Tom Reed\","
                + "\"contentType\":\"1\",\"chargeMode\":\"0\",\"bigLogo\":\"http://" + server.address() + "/image/1002.png\"}");

        // the system starts the download service the app hands the file to
        Intent started = startedDownload(app);
        assertNotNull("no download started", started);
        download = Robolectric.buildService(DownloadContentService.class, started).create().startCommand(0, 1);

        DatabaseHelper db = new DatabaseHelper(app);
        DownloadData row = null;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            row = db.getDownloadData("1002", null);
            if (row != null && row.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                break;
            }
        }
        assertNotNull(row);
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), row.state);

        Activity shelf = LocalMainActivityTest.startShelf();
        assertTrue(LocalMainActivityTest.shownTitles(shelf).toString(),
                LocalMainActivityTest.shownTitles(shelf).contains("Garden Notes"));

        // tapped there, it opens in the book reader, read from the downloaded file, at its first page
        BookReader reader = openFirstBook(shelf);
        String text = OnlineBookTest.shownPageText(reader);
        assertTrue(String.valueOf(text), text != null && text.startsWith("In spring the garden is mostly mud and hope."));
    }

    /** A paused download on the shelf, tapped by a signed-in reader while nothing else downloads, starts again. */
    @Test
    public void pausedDownloadTappedOnTheShelfStartsAgain() throws Exception {
        Application app = storeStarted();
        try {
            SignInTest.signIn("reader09", "secret9");
            DownloadData paused = new DownloadData();
            paused.contentId = "1002";
            paused.name = paused.contentName = "Garden Notes";
            paused.contentType = "1";
            paused.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
            new DatabaseHelper(app).insertDownloadData(paused);
            Activity shelf = LocalMainActivityTest.startShelf();
            while (shadowOf(app).getNextStartedService() != null) {
                // services the start asked for
            }

            LocalMainActivityTest.tapFirstBook(shelf);
            assertNotNull("the download did not start again", startedDownload(app));
        } finally {
            LoginModel.reset();
        }
    }

    /** Opened again from the shelf, the downloaded book turns on to its second chapter and back to its first. */
    @Test
    public void downloadedBookTurnsToItsNextChapterAndBack() throws Exception {
        freeBookFromTheStoreDownloadsToTheShelf();
        Activity shelf = LocalMainActivityTest.startShelf();
        BookReader reader = openFirstBook(shelf);
        // the cover over the first page opens before the reader taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = reader.getWindow().getDecorView();
        // a tap on a right corner turns on, one on a left corner turns back
        float[] corners = {page.getWidth() - 5, 5};
        String[] starts = {"Summer is for watering", "In spring"};
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corners[i], page.getHeight() - 5, 0));
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, corners[i], page.getHeight() - 5, 0));
            String start = starts[i];
            assertTrue(OnlineBookTest.shownPageText(reader),
                    OnlineBookTest.idleUntil(() -> OnlineBookTest.shownPageText(reader).startsWith(start)));
        }
    }
}
