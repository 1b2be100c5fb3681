/*
 * Checks, under Robolectric, that starting the download service with a fascicle-start request adds
 * the requested fascicle to the download row already stored for the same content id. setUp points
 * the server property at a port with no listener and closes the shared database helper. tearDown
 * destroys the service controller if one was built, clears the property and closes the helper
 * again. The test inserts the row, builds the request, starts the service, then polls the database
 * until the fascicle appears or five seconds pass.
 */
package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The download service merges the fascicles a request asks for into the stored book. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMessageCallbackTest {

    private Application app;
    /**
     * Kept so tearDown can destroy the service; it stays null in a test that never starts one.
     */
    private ServiceController<DownloadContentService> download;

    @Before
    public void setUp() {
        // nothing listens there: the fascicle's fetch fails at once
        System.setProperty("bplusc.server", "127.0.0.1:1");
        app = RuntimeEnvironment.getApplication();
        DatabaseHelper.close();
    }

    @After
    public void tearDown() {
        if (download != null) {
            download.destroy();
        }
        System.clearProperty("bplusc.server");
        DatabaseHelper.close();
    }

    /** A fascicle asked for by the shelf (under fascicles) joins the book already stored. */
    @Test
    public void requestedFascicleJoinsTheStoredBook() throws Exception {
        DownloadData row = new DownloadData();
        row.contentId = "c2";
        row.name = "Book two";
        row.contentType = "2";
        // The request below names only the content id and the fascicle, so a fascicle found
        // afterwards under c2 shows the service matched this stored row.
        new DatabaseHelper(app).insertDownloadData(row);

        DownloadData asked = new DownloadData();
        asked.contentId = "c2";
        asked.isShown = true;
        FascicleData fascicle = new FascicleData();
        fascicle.fascicleId = "v1";
        fascicle.downloadUrl = "http://127.0.0.1:1/books/v1";
        asked.fascicles.add(fascicle);
        downloadContent request = new downloadContent();
        request.setDownloadType(DownloadAction.DOWNLOAD_START_FASCICLE);
        request.setDownloadData(asked);
        // create then startCommand(0, 1) hands the intent to the service with no flags and start
        // id 1; the result is not checked right away but polled for below.
        download = Robolectric.buildService(DownloadContentService.class,
                new Intent(app, DownloadContentService.class).putExtra("download", request)).create().startCommand(0, 1);

        List<FascicleData> stored = null;
        // Polls every 50 ms for up to 5000 ms, opening a new helper each pass to read the current
        // row, and leaves early once any fascicle is stored. If time runs out, stored holds the
        // last, empty list and the size assertion fails with 0.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            stored = new DatabaseHelper(app).getByContentId("c2").fascicles;
            if (!stored.isEmpty()) {
                break;
            }
        }
        assertEquals(1, stored.size());
        assertEquals("v1", stored.get(0).fascicleId);
    }
}
