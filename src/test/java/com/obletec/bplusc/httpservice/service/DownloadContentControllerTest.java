/*
 * Robolectric tests of DownloadContentController talking to a local HttpServer started through
 * CannedServer. storageOnTheCard mounts storage, chooses the card, gives it free space and resets
 * the database helper. startServer logs every request in asked, serves /books and /volumes as
 * files while counting fetches, and answers portal operations from replies and codes.
 * startDownload builds the bundle the controller takes. Robolectric does not start services by
 * itself, so startAskedService and the polling loops pick up the started-service intent and build
 * DownloadContentService. They sleep between looper idles so that server and download threads can
 * run. close tears everything down after each test.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.beldetix.client.R;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.login.OfflineDownloadAlert;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.preferences.ReaderPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentControllerTest {

    @After
    public void close() {
        // download and server stay null in a test that never started them.
        if (download != null) {
            download.destroy();
        }
        if (server != null) {
            CannedServer.stop(server);
        }
        // Closed after every test, so the next test's DatabaseHelper does not reuse this one's
        // state.
        DatabaseHelper.close();
    }

    /** The user keeps books on the mounted card, with room to spare. */
    public static Application storageOnTheCard() {
        Application app = RuntimeEnvironment.getApplication();
        // The card is marked mounted before StorageUtils resolves the storage root from it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReaderPreferences.load(app);
        ReaderPreferences.setSettingStorePosition("sdcard");
        ReaderPreferences.commit();
        StorageUtils.setContext(app);
        new File(StorageUtils.getStorageRoot()).mkdirs();
        // Registers 100000 blocks, 50000 free and 50000 available, so a StatFs on the root reports
        // room for the downloads.
        ShadowStatFs.registerStats(StorageUtils.getStorageRoot(), 100000, 50000, 50000);
        DatabaseHelper.close();
        return app;
    }

    /** A chapter whose download is already stored is not asked for again; the user is told. */
    @Test
    public void chapterAlreadyInTheDownloadsIsNotRequestedTwice() {
        Application app = storageOnTheCard();
        DownloadData row = new DownloadData();
        row.contentId = "c1";
        row.chapterId = "ch1";
        row.contentType = "2";
        // An existing row for the same content and chapter, already in DOWNLOAD_STARTING.
        row.state = DownloadState.DOWNLOAD_STARTING.ordinal();
        new DatabaseHelper(app).insertDownloadData(row);

        DownloadData asked = new DownloadData();
        asked.contentId = "c1";
        asked.chapterId = "ch1";
        asked.chapterName = "Chapter 1";
        asked.contentType = "2";
        // No server is started here, so the toast is the only outcome checked.
        startDownload(app, asked, 3);

        // The toast is the chapter name, a space, then the book_downloading string.
        assertEquals("Chapter 1 " + app.getString(R.string.book_downloading), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A book asked for from the store, with another download paused in the list: the request names
     * the book, the server's absolute file address is fetched once and its row finishes.
     */
    @Test
    public void downloadNamesItsContentAndItsFileArrivesOnce() throws Exception {
        Application app = storageOnTheCard();
        String port = startServer();
        // The reply gives an absolute file address on this server and a fileSize of BOOK.length.
        replies.put("downloadContent", "<DownloadContentRsp><url>http://127.0.0.1:" + port
                + "/books/c1</url><fileName>c1.txt</fileName><fileSize>" + BOOK.length + "</fileSize></DownloadContentRsp>");
        DatabaseHelper db = new DatabaseHelper(app);
        DownloadData paused = new DownloadData();
        paused.contentId = "c0";
        paused.contentType = "1";
        paused.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
        // A paused row for other content stays in the list while c1 is requested.
        db.insertDownloadData(paused);
        // Bound before startDownload, as the download depends on the main service.
        MainServiceBinding.bind(app);

        DownloadData asked1 = new DownloadData();
        asked1.contentId = "c1";
        asked1.contentName = "Book one";
        asked1.contentType = "1";
        asked1.chargeMode = 1;
        startDownload(app, asked1, 1);

        DownloadData row = awaitDownload(app, "c1");
        String request = null;
        // Keeps the last request logged for downloadContent; the trailing '<' matches because the
        // body follows the path directly in each entry of asked.
        for (String r : asked) {
            request = r.startsWith("/portalapi/downloadContent<") ? r : request;
        }
        // The request text is the assertion message, so a failure shows the body that was sent.
        assertTrue(request, request.contains("<downloadData>") && request.contains("<contentId>c1</contentId>"));
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), row.state);
        // Exactly one fetch: the file was not requested again.
        assertEquals(1, fetches.get());
    }

    /** The offline alert's Download asks for the paused book's volumes by name, fetches them and marks them finished. */
    @Test
    public void offlineAlertDownloadResumesThePausedVolumes() throws Exception {
        Application app = storageOnTheCard();
        String port = startServer();
        replies.put("batchDownloadFascicle", "<BatchDownloadFascicleRsp><FascicleInfoList><FascicleInfo><fascicleID>v1</fascicleID>"
                + "<fascicleName>Volume 1</fascicleName><url>http://127.0.0.1:" + port + "/volumes/v1</url><fileSize>"
                + BOOK.length + "</fileSize></FascicleInfo></FascicleInfoList></BatchDownloadFascicleRsp>");
        DownloadData paused = new DownloadData();
        paused.contentId = "c2";
        paused.contentName = "Book two";
        paused.contentType = "1";
        paused.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
        FascicleData volume = new FascicleData();
        volume.contentId = "c2";
        volume.fascicleId = "v1";
        volume.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
        // fascicles and fascicleList are set to the same one-volume list.
        paused.fascicles = paused.fascicleList = new ArrayList<FascicleData>(Arrays.asList(volume));
        new DatabaseHelper(app).insertFascicleTask(paused);
        MainServiceBinding.bind(app);

        Activity alert = Robolectric.buildActivity(OfflineDownloadAlert.class).setup().get();
        alert.findViewById(R.id.offline_download_remind_confirm).performClick();

        // Waits up to 15 s for the first file fetch; each pass idles the main looper and builds
        // the service if it was asked for, then sleeps 50 ms so server threads run.
        for (long end = System.currentTimeMillis() + 15000; fetches.get() == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(DownloadContentService.class.getName())) {
                // Stored in the field so close destroys it.
                download = Robolectric.buildService(DownloadContentService.class, started).create().startCommand(0, 1);
            }
        }
        assertEquals(1, fetches.get());
        String request = null;
        for (String r : asked) {
            request = r.startsWith("/portalapi/batchDownloadFascicle<") ? r : request;
        }
        assertTrue(request, request.contains("<fascicleId>v1</fascicleId>"));
        DatabaseHelper db = new DatabaseHelper(app);
        // The fetch count rises before the volume's row is written, so this waits up to 5 s more
        // for the row to reach DOWNLOAD_FINISH.
        for (long end = System.currentTimeMillis() + 5000; db.getDownloadData("c2", null).fascicles.get(0).state
                != DownloadState.DOWNLOAD_FINISH.ordinal() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), db.getDownloadData("c2", null).fascicles.get(0).state);
    }

    /** A book that must be bought, with no batch offer: the store's download opens its product page. */
    @Test
    public void productWithoutBatchOffersOpensItsPage() throws Exception {
        Application app = storageOnTheCard();
        startServer();
        // A non-zero result code for downloadContent, sent in the reply's result-code header.
        codes.put("downloadContent", "2016");
        replies.put("downloadContent", "<DownloadContentRsp><ContentProductInfo><productId>P1</productId>"
                + "<productText>Book three, 20 fen</productText><price>20</price></ContentProductInfo></DownloadContentRsp>");
        MainServiceBinding.bind(app);
        DownloadData asked3 = new DownloadData();
        asked3.contentId = "c3";
        asked3.contentType = "1";
        startDownload(app, asked3, 1);

        Intent page = null;
        // Waits up to 10 s for the product page to be started.
        for (long end = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            page = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ChapterProductRichInfo.class.getName(), page.getComponent().getClassName());
        Activity product = Robolectric.buildActivity(ChapterProductRichInfo.class, page).setup().get();
        // The page must stay open when built from that intent.
        assertFalse(product.isFinishing());
        // The page's content is read back from product_rich_info.html in the mounted storage path.
        String html = new String(Files.readAllBytes(new File(StorageUtils.getMountedStoragePath(), "product_rich_info.html").toPath()), "UTF-8");
        assertTrue(html, html.contains("Book three, 20 fen"));
    }

    /**
     * Portal operation name to the XML placed inside Response.
     */
    private final Map<String, String> replies = new HashMap<String, String>();
    /**
     * Portal operation name to its result code; operations not listed get "0".
     */
    private final Map<String, String> codes = new HashMap<String, String>();
    /**
     * Every request's path followed by its body, in arrival order; filled from server threads
     * while the test reads it.
     */
    private final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
    /**
     * Counts requests for /books and /volumes files only.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    private HttpServer server;
    /**
     * The service built by the test, destroyed in close.
     */
    private ServiceController<DownloadContentService> download;
    private static final byte[] BOOK = "Chapter one. It was a bright cold day.".getBytes();

    /**
     * A local server on 127.0.0.1: /books/* and /volumes/* are files, a portal op in replies gets
     * that reply (gzip, its code in codes or 0), any other request code 0 and no body. Returns its port.
     */
    private String startServer() throws IOException {
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The "\A" delimiter makes the whole body one token; hasNext is false on an empty
                // body.
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                asked.add(path + (body.hasNext() ? body.next() : ""));
                // The last path segment: "/portalapi/downloadContent" gives "downloadContent", and
                // "/books/c1" gives "c1", which is served as "c1.txt".
                String op = path.substring(path.lastIndexOf('/') + 1);
                String reply = replies.get(op);
                // File paths are checked first, so they are served as files even if their segment
                // matches a key in replies.
                if (path.startsWith("/books/") || path.startsWith("/volumes/")) {
                    fetches.incrementAndGet();
                    CannedServer.file(exchange, op + ".txt", BOOK);
                } else if (reply != null) {
                    // The reply's XML is wrapped in Response and gzipped by CannedServer.reply.
                    CannedServer.reply(exchange, codes.containsKey(op) ? codes.get(op) : "0", "<Response>" + reply + "</Response>");
                } else {
                    CannedServer.reply(exchange, "0", null);
                }
            }
        });
        return String.valueOf(server.getAddress().getPort());
    }

    /** Hands the controller the one content to download, of its own content type. */
    private static void startDownload(Application app, DownloadData asked, int downloadType) {
        ArrayList<DownloadData> datas = new ArrayList<DownloadData>();
        datas.add(asked);
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        // The content type is taken from the asked item itself, so the bundle and the item agree.
        bundle.putInt("DownloadType", downloadType);
        bundle.putString("contentType", asked.contentType);
        DownloadContentController.getInstance(app).startDownload(bundle);
    }

    /**
     * Lets the main looper run once; if the system was asked to start the download service, starts
     * it, as the system does, and returns it; else returns the running one.
     */
    public static ServiceController<DownloadContentService> startAskedService(Application app,
            ServiceController<DownloadContentService> running) {
        // Idling first lets posted work record its startService call before the check.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        // Intents with no component or another class are ignored; startCommand passes flags 0 and
        // start id 1.
        if (started != null && started.getComponent() != null
                && started.getComponent().getClassName().equals(DownloadContentService.class.getName())) {
            return Robolectric.buildService(DownloadContentService.class, started).create().startCommand(0, 1);
        }
        return running;
    }

    /** Lets the system start the download service it is asked for, until the content's row finishes. */
    private DownloadData awaitDownload(Application app, String contentId) throws InterruptedException {
        DownloadData row = null;
        // Polls for up to 15 s in 50 ms steps and re-reads the row on each pass; on timeout the
        // row may be unfinished, and only its presence is asserted here.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            download = startAskedService(app, download);
            row = new DatabaseHelper(app).getDownloadData(contentId);
            if (row != null && row.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                break;
            }
        }
        assertNotNull(row);
        return row;
    }
}
