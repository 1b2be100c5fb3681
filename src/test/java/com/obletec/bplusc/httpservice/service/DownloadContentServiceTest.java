/*
 * Robolectric tests of DownloadContentService fetching chapters from a local server started in
 * setUp. The server serves /books/ch1 as a file, counting fetches, and queues the body of any
 * other request in acks, answering 200 with no body. setUp also mounts the card, chooses it for
 * storage and resets the database helper. The first test goes from DownloadContentPresenter
 * through the bound main service, picks up the started-service intent and builds the service, then
 * polls for the finished row, the notification and the acknowledgement. The second starts the
 * service directly for a chapter already stored and expects a broadcast and no fetch. tearDown
 * destroys the service and stops the server.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.beldetix.client.R;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A chapter download goes from the presenter through the download service and its queue to a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadContentServiceTest {

    /**
     * The chapter bytes; sizes and file contents are compared with these.
     */
    private final byte[] chapter = "Chapter one. It was a bright cold day in April.".getBytes();
    private HttpServer server;
    /**
     * Filled from the server thread and polled with a timeout by the test.
     */
    private final BlockingQueue<String> acks = new LinkedBlockingQueue<String>();
    private final AtomicInteger fetches = new AtomicInteger();
    private Application app;
    private ServiceController<DownloadContentService> download;

    @Before
    public void setUp() throws IOException {
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only this exact path is served as a file; everything else is taken as an
                // acknowledgement.
                if (exchange.getRequestURI().getPath().equals("/books/ch1")) {
                    fetches.incrementAndGet();
                    CannedServer.file(exchange, "ch1.txt", chapter);
                } else {
                    // the acknowledgement the service sends for a finished download
                    acks.add(CannedServer.readAll(exchange.getRequestBody()));
                    // A length of -1 tells HttpServer to send no body.
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                }
            }
        });
        app = RuntimeEnvironment.getApplication();
        // as the start screen does; the user keeps books on the mounted card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReaderPreferences.load(app);
        ReaderPreferences.setSettingStorePosition("sdcard");
        ReaderPreferences.commit();
        StorageUtils.setContext(app);
        // Resets the shared helper so this test opens the database fresh.
        DatabaseHelper.close();
    }

    @After
    public void tearDown() {
        if (download != null) {
            download.destroy();
        }
        // Stopping also clears bplusc.server, which start set.
        CannedServer.stop(server);
    }

    @Test
    public void requestedChapterIsStoredAndItsRowFinished() throws Exception {
        // the system binds the presenters to the main service
        MainServiceBinding.bind(app);

        DownloadData book = new DownloadData();
        book.contentId = "c1";
        book.chapterId = "ch1";
        book.contentName = "Book one";
        book.contentType = "1";
        // The ticker checked later uses contentName inside 《》, not this display name.
        book.displayName = "Book one  ( A. Writer )";
        // An absolute address on this test's server.
        book.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/books/ch1";
        Bundle args = new Bundle();
        args.putSerializable("downloadData", book);
        new DownloadContentPresenter(app, null, DownloadAction.DOWNLOAD_START).sendWithArgs(args);

        // the system starts the service the request was handed to (after the presenters' bind)
        Intent started;
        // Skips started-service intents without a component and stops at the first with one, or at
        // null when none are left.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        assertNotNull(started);
        assertEquals(DownloadContentService.class.getName(), started.getComponent().getClassName());
        download = Robolectric.buildService(DownloadContentService.class, started).create().startCommand(0, 1);

        DatabaseHelper db = new DatabaseHelper(app);
        DownloadData row = null;
        // Polls the row for up to 10 s in 50 ms steps.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            row = db.getDownloadData("c1", "ch1");
            if (row != null && row.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                break;
            }
        }
        assertNotNull(row);
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), row.state);
        // Both the total size and the downloaded size equal the chapter length.
        assertEquals(chapter.length, row.size);
        assertEquals(chapter.length, row.downloadSize);
        // The file at localPath must hold exactly the served bytes.
        assertArrayEquals(chapter, Files.readAllBytes(new File(row.localPath).toPath()));
        // and the user is told
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification last = null;
        // Polls up to 5 s, until the latest notification's ticker ends with the downloaded string.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            last = all.isEmpty() ? null : all.get(all.size() - 1);
            if (last != null && String.valueOf(last.tickerText).endsWith(app.getString(R.string.downloaded))) {
                break;
            }
        }
        assertNotNull(last);
        // Format: the content name in 《》, a space, then the downloaded string.
        assertEquals("《Book one》 " + app.getString(R.string.downloaded), String.valueOf(last.tickerText));
        // and the server
        String ack = acks.poll(10, TimeUnit.SECONDS);
        assertNotNull(ack);
        // ">c1<" requires c1 as an element's text in the acknowledgement body.
        assertTrue(ack, ack.contains("DownloadContentAckReq") && ack.contains(">c1<"));
    }

    @Test
    public void chapterAlreadyStoredIsAnnouncedNotFetched() throws Exception {
        // The file is written to the books dir before its finished row is inserted.
        File stored = new File(StorageUtils.getBooksDir(), "ch1.txt");
        Files.write(stored.toPath(), chapter);
        DownloadData row = new DownloadData();
        row.contentId = "c1";
        row.chapterId = "ch1";
        row.name = "Book one";
        row.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        row.localPath = stored.getPath();
        new DatabaseHelper(app).insertDownloadData(row);

        DownloadData asked = new DownloadData();
        asked.contentId = "c1";
        asked.chapterId = "ch1";
        asked.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/books/ch1";
        // The request is built directly, bypassing the presenter and the main service binding.
        downloadContent request = new downloadContent();
        request.setDownloadType(DownloadAction.DOWNLOAD_START);
        request.setDownloadData(asked);
        download = Robolectric.buildService(DownloadContentService.class,
                new Intent(app, DownloadContentService.class).putExtra("download", request)).create().startCommand(0, 1);

        Intent told = null;
        for (long end = System.currentTimeMillis() + 5000; told == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Iterates over a copy of the broadcast list and keeps the last matching broadcast.
            for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                if ("CLIENT_DOWNLOAD_BROADCASTcom.beldetix.client".equals(i.getAction())) {
                    told = i;
                }
            }
        }
        assertNotNull(told);
        DownloadData announced = (DownloadData) told.getSerializableExtra("downloadData");
        // The announcement reports the state in downloadStatus, not in state.
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), announced.downloadStatus);
        assertEquals(stored.getPath(), announced.localPath);
        // Zero fetches: the stored file was announced without asking the server.
        assertEquals(0, fetches.get());
    }
}
