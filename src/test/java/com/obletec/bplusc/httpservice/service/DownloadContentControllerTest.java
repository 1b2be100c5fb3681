package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.beldetix.client.R;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.logging.StorageUtils;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentControllerTest {

    @After
    public void close() {
        DatabaseHelper.close();
    }

    /** The user keeps books on the mounted card, with room to spare. */
    private static Application storageOnTheCard() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReaderPreferences.load2(app);
        ReaderPreferences.setSettingStorePosition("sdcard");
        ReaderPreferences.commit();
        StorageUtils.setContext(app);
        new File(StorageUtils.getStorageRoot()).mkdirs();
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
        row.state = DownloadState.DOWNLOAD_STARTING.ordinal();
        new DatabaseHelper(app).insertDownloadData(row);

        DownloadData asked = new DownloadData();
        asked.contentId = "c1";
        asked.chapterId = "ch1";
        asked.chapterName = "Chapter 1";
        asked.contentType = "2";
        ArrayList<DownloadData> datas = new ArrayList<DownloadData>();
        datas.add(asked);
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", datas);
        bundle.putInt("DownloadType", 3);
        bundle.putString("contentType", "2");
        DownloadContentController.getInstance(app).startDownload(bundle);

        assertEquals("Chapter 1 " + app.getString(R.string.book_downloading), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A book asked for from the store, with another download paused in the list: the request names
     * the book, the server's absolute file address is fetched once and its row finishes.
     */
    @Test
    public void downloadNamesItsContentAndItsFileArrivesOnce() throws Exception {
        final byte[] book = "Chapter one. It was a bright cold day.".getBytes("UTF-8");
        final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
        final AtomicInteger fetches = new AtomicInteger();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                asked.add(path + (body.hasNext() ? body.next() : ""));
                if (path.equals("/books/c1")) {
                    fetches.incrementAndGet();
                    exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (book.length - 1) + "/" + book.length);
                    exchange.getResponseHeaders().add("Content-disposition", "attachment; filename=c1.txt");
                    exchange.sendResponseHeaders(206, book.length);
                    exchange.getResponseBody().write(book);
                } else if (path.equals("/portalapi/downloadContent")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(zipped);
                    gz.write(("<Response><DownloadContentRsp><url>http://127.0.0.1:" + server.getAddress().getPort()
                            + "/books/c1</url><fileName>c1.txt</fileName><fileSize>" + book.length
                            + "</fileSize></DownloadContentRsp></Response>").getBytes("UTF-8"));
                    gz.close();
                    exchange.getResponseHeaders().add("result-code", "0");
                    exchange.sendResponseHeaders(200, zipped.size());
                    exchange.getResponseBody().write(zipped.toByteArray());
                } else {
                    exchange.getResponseHeaders().add("result-code", "0");
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
            }
        });
        server.start();
        System.setProperty("bplusc.server", "127.0.0.1:" + server.getAddress().getPort());
        ServiceController<DownloadContentService> download = null;
        try {
            Application app = storageOnTheCard();
            DatabaseHelper db = new DatabaseHelper(app);
            DownloadData paused = new DownloadData();
            paused.contentId = "c0";
            paused.contentType = "1";
            paused.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
            db.insertDownloadData(paused);
            MainServiceBinding.bind(app);

            DownloadData asked1 = new DownloadData();
            asked1.contentId = "c1";
            asked1.contentName = "Book one";
            asked1.contentType = "1";
            asked1.chargeMode = 1;
            ArrayList<DownloadData> datas = new ArrayList<DownloadData>();
            datas.add(asked1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("datas", datas);
            bundle.putInt("DownloadType", 1);
            bundle.putString("contentType", "1");
            DownloadContentController.getInstance(app).startDownload(bundle);

            DownloadData row = null;
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null && started.getComponent() != null
                        && started.getComponent().getClassName().equals(DownloadContentService.class.getName())) {
                    download = Robolectric.buildService(DownloadContentService.class, started).create().startCommand(0, 1);
                }
                row = db.getDownloadData("c1");
                if (row != null && row.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                    break;
                }
            }
            String request = null;
            for (String r : asked) {
                request = r.startsWith("/portalapi/downloadContent<") ? r : request;
            }
            assertTrue(request, request.contains("<downloadData>") && request.contains("<contentId>c1</contentId>"));
            assertNotNull(row);
            assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), row.state);
            assertEquals(1, fetches.get());
        } finally {
            if (download != null) {
                download.destroy();
            }
            server.stop(0);
            System.clearProperty("bplusc.server");
        }
    }
}
